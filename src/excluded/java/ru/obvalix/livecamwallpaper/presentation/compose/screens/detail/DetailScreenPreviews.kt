/*
 * Renders WallpaperDetailScreen inside LiveCamTheme in four portrait previews: two Ready states
 * that differ only by mode, a Loading state, and a busy Ready state. Every preview passes an empty
 * onAction lambda, so taps and other actions do nothing.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.screens.detail

import androidx.compose.runtime.Composable
import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences
import ru.obvalix.livecamwallpaper.presentation.compose.contract.DetailUiState
import ru.obvalix.livecamwallpaper.presentation.compose.theme.LiveCamTheme

@PortraitPreview
@Composable
private fun MirrorDetailPreview() = LiveCamTheme {
    // The Mirror and Transparent previews pass identical Ready flags, so any visual difference
    // between them comes from mode alone.
    WallpaperDetailScreen(
        state = DetailUiState.Ready(
            mode = WallpaperPreferences.Mode.Mirror,
            wallpaperAvailable = true,
            pendingIntent = null,
        ),
        onAction = {},
    )
}

@PortraitPreview
@Composable
private fun TransparentDetailPreview() = LiveCamTheme {
    WallpaperDetailScreen(
        state = DetailUiState.Ready(
            mode = WallpaperPreferences.Mode.Transparent,
            wallpaperAvailable = true,
            pendingIntent = null,
        ),
        onAction = {},
    )
}

@PortraitPreview
@Composable
private fun LoadingDetailPreview() = LiveCamTheme {
    WallpaperDetailScreen(
        state = DetailUiState.Loading(mode = WallpaperPreferences.Mode.Transparent),
        onAction = {},
    )
}

/**
 * Unlike the other Ready previews, this one sets pendingIntent to false rather than null and sets
 * busy explicitly.
 */
@PortraitPreview
@Composable
private fun BusyDetailPreview() = LiveCamTheme {
    WallpaperDetailScreen(
        state = DetailUiState.Ready(
            mode = WallpaperPreferences.Mode.Transparent,
            wallpaperAvailable = true,
            pendingIntent = false,
            busy = true,
        ),
        onAction = {},
    )
}
