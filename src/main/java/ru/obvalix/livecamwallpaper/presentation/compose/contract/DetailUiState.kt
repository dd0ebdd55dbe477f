/*
 * Detail screen state is either loading or ready, and the wallpaper mode is known in both.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.contract

import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences

sealed interface DetailUiState {
    /**
     * Declared on the interface so callers can read the mode without checking which state is
     * current.
     */
    val mode: WallpaperPreferences.Mode

    data class Loading(
        override val mode: WallpaperPreferences.Mode,
    ) : DetailUiState

    data class Ready(
        override val mode: WallpaperPreferences.Mode,
        val isFocus: Boolean,
        val isTripleClickToPhoto: Boolean?,
        val isInstalling: Boolean = false,
    ) : DetailUiState
}
