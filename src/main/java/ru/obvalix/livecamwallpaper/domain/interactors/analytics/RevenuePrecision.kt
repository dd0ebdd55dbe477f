/*
 * Lists revenue precision levels, each paired with a lowercase snake_case string value.
 */
package ru.obvalix.livecamwallpaper.domain.interactors.analytics

enum class RevenuePrecision(val value: String) {
    Precise("precise"),
    Estimated("estimated"),
    PublisherDefined("publisher_defined"),
    Undefined("undefined"),
    Unknown("unknown"),
}
