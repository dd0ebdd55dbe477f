/*
 * Pairs an interstitial reason with an optional attempt; eligible is true only when the reason is
 * Eligible.
 */
package ru.obvalix.livecamwallpaper.domain.models

data class InterstitialDecision(
    val reason : InterstitialReason,
    val attempt : AdAttempt? = null,
) {

    val eligible : Boolean
        get() = reason == InterstitialReason.Eligible
}
