/*
 * Lists the possible outcomes of an ad display decision, and pairs each with a fixed snake_case
 * string in value.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host

enum class GatewayAdDecision(val value: String) {
    Eligible("eligible_display"),
    Unavailable("ad_unavailable"),
    LocalDebug("local_debug"),
    Pending("pending_settlement"),
    RegistrationTimeout("registration_timeout"),
    RegistrationFailure("registration_failure"),
    DisplayFailed("display_failed"),
    Interrupted("owner_interrupted"),
}
