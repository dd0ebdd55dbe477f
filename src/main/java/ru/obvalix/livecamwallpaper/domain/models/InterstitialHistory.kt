/*
 * Holds an optional pending interstitial, optional recovery start and end times, and the latest
 * show time, which defaults to zero.
 */
package ru.obvalix.livecamwallpaper.domain.models

data class InterstitialHistory(
    val pending : PendingInterstitial? = null,
    val recoveryStartedAt : Long ? = null,
    val recoveryUntil : Long ? = null,
    val latestShownAt : Long = 0,
)
