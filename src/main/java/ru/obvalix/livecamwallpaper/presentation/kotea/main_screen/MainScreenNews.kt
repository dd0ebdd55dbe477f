/*
 * One-off effects for the screen to act on: show the privacy policy, install a wallpaper with or
 * without ads, or open one in a mode.
 */
package ru.obvalix.livecamwallpaper.presentation.kotea.main_screen

import ru.obvalix.livecamwallpaper.domain.models.InterstitialDecision
import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences

interface MainScreenNews {
    class ShowPrivacyPolice(val isAccepted: Boolean): MainScreenNews
    class InstallWallpaper(
        val mode: WallpaperPreferences.Mode,
        val withAds: Boolean,
        val decision: InterstitialDecision? = null
    ) : MainScreenNews
    class OpenWallpaper(val mode: WallpaperPreferences.Mode) : MainScreenNews
}
