/*
 * Renders the poster-style components in fixed states so they can be inspected.
 * PosterComponentGallery fills a tagged Surface with the current palette's screen colour and draws
 * PosterComponentSection in its compact layout with English strings. Eight private functions cover
 * every combination of theme flag, language and layout size, each wrapping the same section in
 * LiveCamTheme. posterGalleryScrollPreviewContent instead lays out the individual pieces in one
 * scrolling column, reusing posterSwitchRowsContent and privacyMenuItemContent as Surface bodies.
 * The nine numbered values all call PosterComponentGallery unchanged.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.components

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import ru.obvalix.livecamwallpaper.presentation.compose.theme.LiveCamTheme
import ru.obvalix.livecamwallpaper.presentation.compose.theme.LocalLiveCamPalette
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import ru.obvalix.livecamwallpaper.R
import ru.obvalix.livecamwallpaper.presentation.compose.theme.LiveCamTokens

@Composable
fun PosterComponentGallery() {
    // Read from the composition local, so the background follows whatever palette the enclosing
    // LiveCamTheme supplies.
    val palette = LocalLiveCamPalette.current

    Surface(
        modifier = Modifier
            .fillMaxSize()
            .testTag("poster_gallery"),
        color = palette.screen
    ) {
        PosterComponentSection(
            strings = posterPreviewStrings(russian = false),
            demo = posterPreviewDemo(),
            modifier = Modifier.fillMaxSize(),
            useLargeLayout = false,
        )
    }
}

@Composable
private fun PosterLightEnPreview() {
    // LiveCamTheme gets false in every function named Light and true in every one named Dark, so
    // this flag alone picks the theme variant.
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

/**
 * The Ru variants differ from the En ones only in russian = true, which lets the same layout be
 * checked with the other string set.
 */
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
 * The Large variants differ from the four above only in useLargeLayout = true, so each compact
 * preview has a large twin with the same strings and theme.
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

/**
 * The column fills the width and scrolls vertically. Padding comes after verticalScroll in the
 * chain, so it sits inside the scrolled area and scrolls with the content. Children are separated
 * by cardSpacing.
 */
internal val posterGalleryScrollPreviewContent = @Composable {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(LiveCamTokens.screenPadding),
        verticalArrangement = Arrangement.spacedBy(LiveCamTokens.cardSpacing),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.poster_brand),
            style = LiveCamTokens.brand,
            modifier = Modifier.testTag("poster_gallery_title"),
        )
        PosterCard(
            title = stringResource(R.string.poster_transparent_title),
            subtitle = stringResource(R.string.poster_rear_camera),
            imageRes = R.drawable.poster_transparent_v2,
            onClick = {},
            status = stringResource(R.string.poster_status_home),
        )
        // The rounded Surface groups the switch rows as one block. posterSwitchRowsContent is
        // declared further down, but it is read only when this lambda runs, so the order of
        // declaration does not matter.
        Surface(
            shape = RoundedCornerShape(LiveCamTokens.surfaceRadius),
            content = posterSwitchRowsContent,
        )
        PrimaryAction(
            text = stringResource(R.string.action_set_wallpaper),
            onClick = {},
            modifier = Modifier
                .fillMaxWidth()
                .testTag("poster_gallery_primary"),
        )
        ServiceButton(
            text = stringResource(R.string.action_reset_wallpaper),
            onClick = {},
            modifier = Modifier.fillMaxWidth(),
        )
        Surface(
            shape = RoundedCornerShape(LiveCamTokens.surfaceRadius),
            content = privacyMenuItemContent,
        )
        // Resolved once and used both as the dialog title and as the heading inside it, so the two
        // always match.
        val about = stringResource(R.string.action_about)
        LiveCamDialogSurface(title = about) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(LiveCamTokens.cardPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = about,
                    style = LiveCamTokens.heading,
                )
                // The brand string appears again here as supporting text under the heading.
                Text(
                    text = stringResource(R.string.poster_brand),
                    style = LiveCamTokens.supporting,
                )
            }
        }
    }
}

/**
 * The checked values are fixed at true then false, and the callbacks do nothing, so tapping a row
 * never changes its state because no state is held.
 */
internal val posterSwitchRowsContent = @Composable {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        SwitchRow(
            title = stringResource(R.string.enable_focus),
            checked = true,
            onCheckedChange = {},
        )
        SwitchRow(
            title = stringResource(R.string.three_click_to_photo),
            checked = false,
            onCheckedChange = {},
        )
    }
}

/**
 * Kept as a standalone value so it can be passed directly as a Surface content lambda.
 */
internal val privacyMenuItemContent = @Composable {
    LiveCamMenuItem(
        title = stringResource(R.string.privacy_police),
        onClick = {},
    )
}

/**
 * Nine identical values follow, each calling PosterComponentGallery with no arguments. Every one
 * renders the same compact English screen in whatever theme surrounds it.
 */
internal val posterComponentGalleryPreview1 = @Composable {
    PosterComponentGallery()
}

internal val posterComponentGalleryPreview2 = @Composable {
    PosterComponentGallery()
}

internal val posterComponentGalleryPreview3 = @Composable {
    PosterComponentGallery()
}

internal val posterComponentGalleryPreview4 = @Composable {
    PosterComponentGallery()
}

internal val posterComponentGalleryPreview5 = @Composable {
    PosterComponentGallery()
}

internal val posterComponentGalleryPreview6 = @Composable {
    PosterComponentGallery()
}

internal val posterComponentGalleryPreview7 = @Composable {
    PosterComponentGallery()
}

internal val posterComponentGalleryPreview8 = @Composable {
    PosterComponentGallery()
}

/**
 * Like the eight before it, this one adds no theme, language or layout of its own.
 */
internal val posterComponentGalleryPreview9 = @Composable {
    PosterComponentGallery()
}
