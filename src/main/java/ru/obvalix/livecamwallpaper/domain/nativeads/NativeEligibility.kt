/*
 * Eligibility outcome, each paired with a fixed lowercase string value.
 */
package ru.obvalix.livecamwallpaper.domain.nativeads

enum class NativeEligibility(val value: String) {
    Allowed("allowed"),
    Disabled("disabled"),
    Unconfigured("unconfigured"),
}
