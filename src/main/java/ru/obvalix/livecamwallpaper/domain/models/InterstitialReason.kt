/*
 * Lists why an interstitial may or may not be shown; each reason carries its own string value.
 */
package ru.obvalix.livecamwallpaper.domain.models

enum class InterstitialReason(val value: String) {
    FirstAttempt("first_attempt"),
    DailyLimit("daily_limit"),
    Disabled("disabled"),
    Eligible("eligible_display"),
    HistoryFailure("history_failure"),
    PendingSettlement("pending_settlement"),
    RecoveryGuard("recovery_guard"),
}
