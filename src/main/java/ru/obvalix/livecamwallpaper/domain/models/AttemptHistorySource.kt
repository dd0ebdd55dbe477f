/*
 * Lists where an attempt history came from, each case with its own string value.
 */
package ru.obvalix.livecamwallpaper.domain.models

enum class AttemptHistorySource(val value: String) {
    None("none"),
    Recorded("recorded"),
    LegacyAdDate("legacy_ad_date"),
    Unavailable("unavailable"),
    LocalDebug("local_debug"),
}
