/*
 * Events that carry command results back to the update: whether privacy was accepted, and a
 * cooldown result keeping the mode and an optional decision, null by default.
 */
package ru.obvalix.livecamwallpaper.presentation.kotea.main_screen

import ru.obvalix.livecamwallpaper.domain.models.InterstitialDecision
import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences

interface MainScreenEvent {
    class OnPrivacyLoaded(val isPrivacyAccepted: Boolean) : MainScreenEvent
    class OnCheckCooldownAdsToInstallWallpaper(
        val isFinishCooldown: Boolean,
        val mode: WallpaperPreferences.Mode,
        val decision: InterstitialDecision? = null
    ) : MainScreenEvent
}
