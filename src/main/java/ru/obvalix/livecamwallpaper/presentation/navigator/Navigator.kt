/*
 * Navigation contract: open or install a wallpaper by mode, and show the privacy policy, where
 * isAccepted defaults to true.
 */
package ru.obvalix.livecamwallpaper.presentation.navigator

import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences

interface Navigator {
    fun openWallpaperDetail(mode: WallpaperPreferences.Mode)
    fun installWallpaper(mode: WallpaperPreferences.Mode)
    fun showPrivacyPolice(isAccepted: Boolean = true)
}
