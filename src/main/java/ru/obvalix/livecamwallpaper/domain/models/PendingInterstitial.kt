/*
 * Pairs a pending interstitial's token with its wallpaper preferences mode.
 */
package ru.obvalix.livecamwallpaper.domain.models

data class PendingInterstitial(
    val token : String,
    val mode : WallpaperPreferences.Mode,
)
