package ru.obvalix.livecamwallpaper.presentation.compose.components

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import ru.obvalix.livecamwallpaper.presentation.compose.theme.LiveCamTheme
import ru.obvalix.livecamwallpaper.presentation.compose.theme.LocalLiveCamPalette

/**
 * Public and tagged "poster_gallery" so UI tests can find it; unlike the previews below, it
 * applies no theme itself.
 */
@Composable
fun PosterComponentGallery() {
    // Read from the composition, so the surface colour follows whichever theme encloses this call.
    val palette = LocalLiveCamPalette.current

    Surface(
        modifier = Modifier
            .fillMaxSize()
            .testTag("poster_gallery"),
        color = palette.screen
    ) {
        // Only this call passes fillMaxSize; the previews size the section with its default
        // modifier.
        PosterComponentSection(
            strings = posterPreviewStrings(russian = false),
            demo = posterPreviewDemo(),
            modifier = Modifier.fillMaxSize(),
            useLargeLayout = false,
        )
    }
}

/**
 * The eight previews form a grid: the LiveCamTheme boolean, the russian flag and useLargeLayout
 * are the only things that vary between them.
 */
@Composable
private fun PosterLightEnPreview() {
    LiveCamTheme(false) {
        PosterComponentSection(
            strings = posterPreviewStrings(russian = false),
            demo = posterPreviewDemo(),
            useLargeLayout = false,
        )
    }
}

@Composable
private fun PosterDarkEnPreview() {
    LiveCamTheme(true) {
        PosterComponentSection(
            strings = posterPreviewStrings(russian = false),
            demo = posterPreviewDemo(),
            useLargeLayout = false,
        )
    }
}

@Composable
private fun PosterLightRuPreview() {
    LiveCamTheme(false) {
        PosterComponentSection(
            strings = posterPreviewStrings(russian = true),
            demo = posterPreviewDemo(),
            useLargeLayout = false,
        )
    }
}

@Composable
private fun PosterDarkRuPreview() {
    LiveCamTheme(true) {
        PosterComponentSection(
            strings = posterPreviewStrings(russian = true),
            demo = posterPreviewDemo(),
            useLargeLayout = false,
        )
    }
}

/**
 * From here on useLargeLayout is true; otherwise each mirrors a compact preview above.
 */
@Composable
private fun PosterLargeLightEnPreview() {
    LiveCamTheme(false) {
        PosterComponentSection(
            strings = posterPreviewStrings(russian = false),
            demo = posterPreviewDemo(),
            useLargeLayout = true,
        )
    }
}

@Composable
private fun PosterLargeDarkEnPreview() {
    LiveCamTheme(true) {
        PosterComponentSection(
            strings = posterPreviewStrings(russian = false),
            demo = posterPreviewDemo(),
            useLargeLayout = true,
        )
    }
}

@Composable
private fun PosterLargeLightRuPreview() {
    LiveCamTheme(false) {
        PosterComponentSection(
            strings = posterPreviewStrings(russian = true),
            demo = posterPreviewDemo(),
            useLargeLayout = true,
        )
    }
}

@Composable
private fun PosterLargeDarkRuPreview() {
    LiveCamTheme(true) {
        PosterComponentSection(
            strings = posterPreviewStrings(russian = true),
            demo = posterPreviewDemo(),
            useLargeLayout = true,
        )
    }
}
