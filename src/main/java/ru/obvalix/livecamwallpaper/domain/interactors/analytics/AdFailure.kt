/*
 * Categories of ad load failure, each holding the lowercase text that loadFinished logs as
 * error_category.
 */
package ru.obvalix.livecamwallpaper.domain.interactors.analytics

enum class AdFailure(val value: String) {
    Sdk("sdk"),
    NoFill("no_fill"),
    Network("network"),
    InvalidData("invalid_data"),
    Interrupted("interrupted"),
    Timeout("timeout"),
    Unavailable("unavailable"),
    Storage("storage"),
    Security("security"),
    Unknown("unknown"),
}
