/*
 * Draws the detail screen for one wallpaper mode and sends every user intent out through onAction,
 * never changing the state it is given. Title, description, poster and the set of toggles depend
 * only on whether state.mode is Mirror; any other mode gets the transparent resources. The layout
 * is a back-button row at the top, a weighted scrollable body in the middle and an action column
 * pinned at the bottom. DetailUiState decides the body: Loading shows a spinner and Ready shows
 * toggles. The install button is enabled only when the state is Ready and no install is running.
 * bottomOverlayPadding adds space below the safe-drawing insets for an overlay the caller places
 * over the screen.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.screens.detail

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import ru.obvalix.livecamwallpaper.R
import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences
import ru.obvalix.livecamwallpaper.presentation.compose.components.PrimaryAction
import ru.obvalix.livecamwallpaper.presentation.compose.components.SwitchRow
import ru.obvalix.livecamwallpaper.presentation.compose.contract.DetailAction
import ru.obvalix.livecamwallpaper.presentation.compose.contract.DetailUiState
import ru.obvalix.livecamwallpaper.presentation.compose.theme.LiveCamTokens
import ru.obvalix.livecamwallpaper.presentation.compose.theme.LocalLiveCamPalette

/**
 * The caller owns all state. onAction receives Back, SetFocus, SetTripleClickPhoto or Install, and
 * what the screen shows changes only when a new state is passed in. The default
 * bottomOverlayPadding of 0.dp leaves only the system insets.
 */
@Composable
fun WallpaperDetailScreen(
    state: DetailUiState,
    onAction: (DetailAction) -> Unit,
    modifier: Modifier = Modifier,
    bottomOverlayPadding: Dp = 0.dp,
) {
    val palette = LocalLiveCamPalette.current
    // This is worked out once and reused for the strings, the poster and whether the triple-click
    // toggle appears, so those choices always agree with each other.
    val isMirror = state.mode == WallpaperPreferences.Mode.Mirror
    val title = stringResource(if (isMirror) R.string.poster_mirror_title else R.string.poster_transparent_title)
    val description = stringResource(
        if (isMirror) R.string.detail_mirror_description else R.string.detail_transparent_description,
    )
    val scrollState = rememberScrollState()
    // The safe cast makes Loading count as not installing, and comparing with true turns the
    // nullable chain result into a plain Boolean.
    val isInstalling = (state as? DetailUiState.Ready)?.isInstalling == true
    // Resolved at the top of the composable even though the text is shown only while installing.
    val busyAnnouncement = stringResource(R.string.detail_preparing)

    // contentColor makes palette.text the default for every Text below that sets no color of its
    // own.
    Surface(
        modifier = modifier
            .fillMaxSize()
            .testTag("wallpaper_detail"),
        color = palette.screen,
        contentColor = palette.text,
    ) {
        BoxWithConstraints(
            Modifier
                .fillMaxSize()
                // 下部のoverlayに隠れないよう余白を取る。
                .windowInsetsPadding(WindowInsets.safeDrawing)
                .padding(bottom = bottomOverlayPadding),
        ) {
            // maxHeight is measured after the insets and the bottom padding, so the poster takes
            // 40% of the space that is really usable, held between 120dp and 300dp. For example,
            // 800dp gives 320dp, which is clamped to 300dp, and 250dp gives 100dp, which is raised
            // to 120dp.
            val posterHeight = (maxHeight * 0.4f).coerceIn(120.dp, 300.dp)
            Column(
                Modifier
                    .widthIn(max = LiveCamTokens.contentMaxWidth)
                    .fillMaxSize()
                    .align(Alignment.TopCenter),
            ) {
                val backDescription = stringResource(R.string.action_back)
                // The sign multiplies every x offset in point(), so one set of coordinates draws
                // the arrow in either direction.
                val direction = if (LocalLayoutDirection.current == LayoutDirection.Rtl) -1f else 1f
                Box(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 6.dp, vertical = 4.dp),
                ) {
                    IconButton(
                        onClick = { onAction(DetailAction.Back) },
                        modifier = Modifier.testTag("detail_back"),
                    ) {
                        // The arrow is laid out on a 24-unit grid centred in the canvas and scaled
                        // by size divided by 24. In left-to-right layouts the shaft runs from x=8
                        // to x=-8 and both heads meet at the tip (-8, 0), so it points left. When
                        // direction is -1 the tip moves to x=+8 and the arrow points right.
                        Canvas(
                            Modifier
                                .size(24.dp)
                                .semantics { contentDescription = backDescription },
                        ) {
                            // RTLでは矢印を左右反転する。
                            fun point(xUnit: Float, yUnit: Float) = Offset(
                                center.x + direction * xUnit * size.width / 24f,
                                center.y + yUnit * size.height / 24f,
                            )
                            // Converted with the current density so the line is 2dp thick on every
                            // screen.
                            val stroke = 2.dp.toPx()
                            drawLine(palette.text, point(8f, 0f), point(-8f, 0f), stroke, StrokeCap.Round)
                            drawLine(palette.text, point(-2f, -6f), point(-8f, 0f), stroke, StrokeCap.Round)
                            drawLine(palette.text, point(-2f, 6f), point(-8f, 0f), stroke, StrokeCap.Round)
                        }
                    }
                }

                // weight(1f) gives the body only the height left after the back row and the bottom
                // column are measured. verticalScroll then works inside that limit, and the action
                // button is never pushed off screen.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .testTag("detail_body")
                        .verticalScroll(scrollState)
                        .padding(horizontal = LiveCamTokens.screenPadding, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(LiveCamTokens.cardSpacing),
                ) {
                    Surface(
                        color = palette.softSurface,
                        shape = RoundedCornerShape(LiveCamTokens.posterRadius),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(posterHeight),
                    ) {
                        // Crop fills the clamped poster height without letterbox bars, which may
                        // trim the edges of the image.
                        Image(
                            painter = painterResource(if (isMirror) R.drawable.poster_mirror_v2 else R.drawable.poster_transparent_v2),
                            // A modeのtitleがあるため、posterはdecorativeである。
                            contentDescription = null,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }

                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // Marking this as a heading lets screen-reader users jump straight to the
                        // mode title.
                        Text(
                            text = title,
                            style = LiveCamTokens.heading,
                            modifier = Modifier
                                .testTag("wallpaper_detail_title")
                                .semantics { heading() },
                        )
                        Text(
                            text = description,
                            style = LiveCamTokens.supporting,
                            color = palette.secondaryText,
                        )
                    }

                    Surface(
                        shape = RoundedCornerShape(LiveCamTokens.surfaceRadius),
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // The Loading row is a polite live region, so the loading text is
                        // announced without cutting off current speech.
                        when (state) {
                            is DetailUiState.Loading -> Row(
                                modifier = Modifier
                                    .padding(LiveCamTokens.cardPadding)
                                    .testTag("wallpaper_detail_loading")
                                    .semantics { liveRegion = LiveRegionMode.Polite },
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(24.dp),
                                    strokeWidth = 2.dp,
                                    color = palette.accentText,
                                )
                                Text(stringResource(R.string.detail_loading_settings), style = LiveCamTokens.supporting)
                            }

                            is DetailUiState.Ready -> Column {
                                // The switch shows state.isFocus as given. Toggling it only sends
                                // SetFocus with the new value, so the switch moves only after the
                                // caller supplies an updated state.
                                SwitchRow(
                                    stringResource(R.string.enable_focus),
                                    state.isFocus,
                                    { onAction(DetailAction.SetFocus(it)) },
                                    Modifier.testTag("wallpaper_focus"),
                                )
                                // Only non-Mirror modes offer the triple-click photo option.
                                // Comparing with true shows a null setting as unchecked.
                                if (!isMirror) {
                                    SwitchRow(
                                        stringResource(R.string.three_click_to_photo),
                                        state.isTripleClickToPhoto == true,
                                        { onAction(DetailAction.SetTripleClickPhoto(it)) },
                                        Modifier.testTag("wallpaper_triple_click_photo"),
                                    )
                                }
                            }
                        }
                    }

                }

                // 小さい表示ではcontentがscrollし、永続actionはviewport内に保つ。
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = LiveCamTokens.screenPadding, vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Shown only while an install is running. As a polite live region it announces
                    // the preparing text when it appears.
                    if (isInstalling) {
                        Row(
                            modifier = Modifier
                                .testTag("detail_busy")
                                .semantics { liveRegion = LiveRegionMode.Polite },
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(16.dp),
                                strokeWidth = 2.dp,
                                color = palette.accentText,
                            )
                            Text(
                                text = busyAnnouncement,
                                style = LiveCamTokens.supporting,
                                color = palette.secondaryText,
                            )
                        }
                    }

                    // enabled is false both in Loading and during an install, so this button
                    // cannot send Install again until the state returns to Ready with isInstalling
                    // false.
                    PrimaryAction(
                        stringResource(R.string.action_set_wallpaper),
                        { onAction(DetailAction.Install) },
                        enabled = state is DetailUiState.Ready && !isInstalling,
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("wallpaper_detail_install"),
                    )
                }
            }
        }
    }
}
