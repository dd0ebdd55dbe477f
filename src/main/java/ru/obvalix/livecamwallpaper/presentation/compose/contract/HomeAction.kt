/*
 * Lists the home screen actions; only ChooseMode carries data, the picked wallpaper mode, and the
 * rest are plain signals.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.contract

import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences

sealed interface HomeAction {
    data class ChooseMode(val mode: WallpaperPreferences.Mode) : HomeAction
    data object Clear : HomeAction
    data object Rate : HomeAction
    data object Privacy : HomeAction
    data object About : HomeAction
}
