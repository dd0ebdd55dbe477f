/*
 * Compose building blocks for the wallpaper app's screens. They take colours from the
 * LocalLiveCamPalette composition local and sizes and text styles from LiveCamTokens. PosterCard
 * shows artwork above a caption and, when it can be clicked, a canvas-drawn arrow that flips for
 * right-to-left layouts. SwitchRow draws its own animated track and thumb instead of using a
 * material Switch. The remaining functions wrap material buttons, a dropdown menu and its items,
 * and a dialog surface with shared shapes, minimum heights and colours.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import ru.obvalix.livecamwallpaper.presentation.compose.theme.LiveCamTokens
import ru.obvalix.livecamwallpaper.presentation.compose.theme.LiveCamAccent
import ru.obvalix.livecamwallpaper.presentation.compose.theme.LiveCamOnAccent
import ru.obvalix.livecamwallpaper.presentation.compose.theme.LocalLiveCamPalette

/**
 * A null onClick makes the card display-only: no click handling, no arrow and no dimming. The
 * status text is optional, and passing one also switches the artwork to a different height.
 */
@Composable
fun PosterCard(
    title: String,
    subtitle: String,
    image: Int,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    status: String? = null,
    enabled: Boolean = true,
    imageContentScale: ContentScale = ContentScale.Crop,
) {
    val palette = LocalLiveCamPalette.current
    // With no click handler, no clickable modifier is attached at all, so the card takes no focus
    // and is not announced as a button.
    val clickableModifier =
        if (onClick == null) {
            Modifier
        } else {
            Modifier.clickable(enabled = enabled, role = Role.Button, onClick = onClick)
        }
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .alpha(if (enabled || onClick == null) 1f else .5f)
                .clip(RoundedCornerShape(LiveCamTokens.posterRadius))
                .background(palette.surface)
                .then(clickableModifier)
                .semantics(mergeDescendants = true) {},
    ) {
        // The artwork is decorative, with no content description; the caption text carries the
        // meaning.
        Image(
            painter = painterResource(image),
            contentDescription = null,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(
                        if (status == null) {
                            LiveCamTokens.posterArtHeight
                        } else {
                            LiveCamTokens.installedArtHeight
                        },
                    )
                    .background(palette.softSurface),
            contentScale = imageContentScale,
        )
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = LiveCamTokens.posterCaptionHeight)
                    .padding(LiveCamTokens.cardPadding),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weighted text column takes all the width the arrow leaves, which pins the arrow
            // to the end of the row.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(title, color = palette.text, style = LiveCamTokens.label)
                Text(subtitle, color = palette.secondaryText, style = LiveCamTokens.supporting)
                if (status != null) {
                    Text(
                        status,
                        modifier = Modifier.padding(top = 4.dp),
                        color = palette.accentText,
                        style = LiveCamTokens.supporting,
                    )
                }
            }
            if (onClick != null) {
                PosterArrow()
            }
        }
    }
}

@Composable
private fun PosterArrow() {
    val palette = LocalLiveCamPalette.current
    // Multiplying horizontal offsets by -1 mirrors the arrow so it points toward the end edge in
    // right-to-left layouts.
    val directionSign = if (LocalLayoutDirection.current == LayoutDirection.Rtl) -1f else 1f
    Canvas(
        modifier =
            Modifier
                .size(LiveCamTokens.arrowSize)
                .background(palette.softSurface, CircleShape),
    ) {
        // Arrow geometry is laid out on a 40-unit grid around the canvas centre, mirrored for RTL.
        val unit = size.minDimension / 40f
        // The stroke width stays at 2dp whatever the canvas size; only the positions scale with
        // the grid unit.
        val stroke = 2.dp.toPx()
        // Maps a grid coordinate to pixels around the centre. For an 80 px canvas the unit is 2,
        // so point(8f, 0f) lies 16 px right of centre, or 16 px left of it in right-to-left
        // layouts.
        fun point(
            dx: Float,
            dy: Float,
        ) = Offset(center.x + directionSign * dx * unit, center.y + dy * unit)
        // The shaft runs from -8 to 8 on the grid, and the two following strokes meet at its tip
        // (8, 0) to form the head.
        drawLine(palette.accentText, point(-8f, 0f), point(8f, 0f), stroke, StrokeCap.Round)
        drawLine(palette.accentText, point(2f, -6f), point(8f, 0f), stroke, StrokeCap.Round)
        drawLine(palette.accentText, point(2f, 6f), point(8f, 0f), stroke, StrokeCap.Round)
    }
}

/**
 * The whole row is toggleable with the Switch role, so tapping the label also flips the value. The
 * canvas only draws the state; it handles no input.
 */
@Composable
fun SwitchRow(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val palette = LocalLiveCamPalette.current
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .heightIn(min = LiveCamTokens.minimumTarget)
                .toggleable(
                    value = checked,
                    enabled = enabled,
                    role = Role.Switch,
                    onValueChange = onCheckedChange,
                )
                .padding(horizontal = LiveCamTokens.cardPadding, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, modifier = Modifier.weight(1f), color = palette.text, style = LiveCamTokens.body)
        // Animates between 0 and 1 whenever checked changes, so the thumb slides instead of
        // jumping.
        val progress by animateFloatAsState(if (checked) 1f else 0f, label = "switch")
        val rtl = LocalLayoutDirection.current == LayoutDirection.Rtl
        val trackColor =
            if (checked) {
                // The checked colours come from the MaterialTheme secondary pair, while the
                // unchecked ones come from the palette outline colour.
                MaterialTheme.colors.secondary
            } else {
                palette.controlOutline.copy(alpha = .38f)
            }
        val thumbColor =
            if (checked) {
                MaterialTheme.colors.onSecondary
            } else {
                palette.controlOutline
            }
        // A disabled switch is drawn at 38% opacity; the toggleable modifier already blocks input
        // when enabled is false.
        Canvas(
            modifier =
                Modifier
                    .size(40.dp, 24.dp)
                    .alpha(if (enabled) 1f else .38f),
        ) {
            // In right-to-left layouts the fraction is inverted, so a checked switch puts its
            // thumb on the left.
            val fraction = if (rtl) 1f - progress else progress
            // The 14dp track starts 5dp down, which centres it vertically in the 24dp canvas (5 +
            // 14 + 5 = 24).
            drawRoundRect(
                color = trackColor,
                topLeft = Offset(0f, 5.dp.toPx()),
                size = Size(size.width, 14.dp.toPx()),
                cornerRadius = CornerRadius(7.dp.toPx()),
            )
            // A 12dp radius gives a 24dp thumb, the full canvas height and wider than the track.
            val radius = 12.dp.toPx()
            // The thumb centre moves from radius to width minus radius. On the 40dp canvas it goes
            // from 12dp to 28dp, and at progress 0.5 it sits at 20dp.
            val x = radius + fraction * (size.width - 2 * radius)
            drawCircle(thumbColor, radius, Offset(x, center.y))
        }
    }
}

/**
 * A secondary button on the soft surface colour, flat and with at least the minimum touch-target
 * height.
 */
@Composable
fun ServiceButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val palette = LocalLiveCamPalette.current
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = LiveCamTokens.minimumTarget),
        enabled = enabled,
        elevation = null,
        shape = RoundedCornerShape(LiveCamTokens.actionRadius),
        colors =
            ButtonDefaults.buttonColors(
                backgroundColor = palette.softSurface,
                contentColor = palette.text,
            ),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
    ) {
        Text(text = label, textAlign = TextAlign.Center, style = LiveCamTokens.label)
    }
}

/**
 * A main call-to-action button. Its accent colours are fixed constants rather than palette
 * entries, so it looks the same under any palette. Its minimum height is primaryActionHeight.
 */
@Composable
fun PrimaryAction(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = LiveCamTokens.primaryActionHeight),
        enabled = enabled,
        elevation = null,
        shape = RoundedCornerShape(LiveCamTokens.actionRadius),
        colors =
            ButtonDefaults.buttonColors(
                backgroundColor = LiveCamAccent,
                contentColor = LiveCamOnAccent,
            ),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
    ) {
        Text(text = label, textAlign = TextAlign.Center, style = LiveCamTokens.label)
    }
}

/**
 * Wraps the material DropdownMenu and only caps its width at dropdownMaxWidth; expansion and
 * dismissal stay with the caller.
 */
@Composable
fun LiveCamDropdownMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismissRequest,
        modifier = modifier.widthIn(max = LiveCamTokens.dropdownMaxWidth),
        content = content,
    )
}

/**
 * A menu entry made at least as tall as the minimum touch target, with the body text style.
 */
@Composable
fun LiveCamMenuItem(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    DropdownMenuItem(
        onClick = onClick,
        modifier = modifier.heightIn(min = LiveCamTokens.minimumTarget),
        enabled = enabled,
    ) {
        Text(label, style = LiveCamTokens.body)
    }
}

/**
 * The title is not drawn; it is set as the pane title, so accessibility services can announce it
 * when the dialog appears. The content slot draws everything else.
 */
@Composable
fun LiveCamDialogSurface(
    title: String,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val palette = LocalLiveCamPalette.current
    Surface(
        modifier = modifier.semantics { paneTitle = title },
        shape = RoundedCornerShape(LiveCamTokens.surfaceRadius),
        color = palette.surface,
        contentColor = palette.text,
        content = content,
    )
}
