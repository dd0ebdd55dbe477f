/*
 * Holds what is known about the installed live wallpaper: not known yet, installed in a given mode
 * for a target, or no matching wallpaper for that target.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.contract

import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences

sealed interface InstalledWallpaperState {
    data object Unknown : InstalledWallpaperState

    data class Installed(
        val mode: WallpaperPreferences.Mode,
        val target: WallpaperTarget,
    ) : InstalledWallpaperState

    data class NoMatchingWallpaper(
        val target: WallpaperTarget,
    ) : InstalledWallpaperState
}
