package ru.obvalix.livecamwallpaper.presentation.compose.components

import androidx.compose.runtime.Composable
import ru.obvalix.livecamwallpaper.presentation.compose.theme.LiveCamTheme

/**
 * Shows the wallpaper gallery with preview strings under LiveCamTheme's defaults.
 */
@Composable
private fun WallpaperComponentsPreview() {
    LiveCamTheme {
        WallpaperComponentGallery(
            strings = wallpaperPreviewStrings()
        )
    }
}
