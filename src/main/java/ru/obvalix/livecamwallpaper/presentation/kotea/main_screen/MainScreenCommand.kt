/*
 * Commands the store's handlers run: a privacy check, and a cooldown check that carries the chosen
 * wallpaper mode.
 */
package ru.obvalix.livecamwallpaper.presentation.kotea.main_screen

import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences

sealed class MainScreenCommand {

    object CheckPrivacyPolice : MainScreenCommand()
    class CheckAdsCooldownForInstallWallpaper(
        val mode: WallpaperPreferences.Mode
    ) : MainScreenCommand()
}
