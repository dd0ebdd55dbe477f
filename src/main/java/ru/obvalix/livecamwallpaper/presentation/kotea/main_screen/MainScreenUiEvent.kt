/*
 * Events raised by the screen itself. Because they extend MainScreenEvent, the same update handles
 * them alongside command results.
 */
package ru.obvalix.livecamwallpaper.presentation.kotea.main_screen

import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences

interface MainScreenUiEvent : MainScreenEvent {
    object OnInit : MainScreenUiEvent
    class OnInstallWallpaperClick(val mode: WallpaperPreferences.Mode) : MainScreenUiEvent
    class OnAdsShowed(val mode: WallpaperPreferences.Mode) : MainScreenUiEvent
}
