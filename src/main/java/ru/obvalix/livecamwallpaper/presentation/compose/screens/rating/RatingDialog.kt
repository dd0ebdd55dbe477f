/*
 * Renders the rating flow as two Compose dialogs: one where the user picks one to five stars,
 * writes an optional comment and submits, and a thank-you dialog with a single confirm button. The
 * rating dialog keeps no state of its own. What it shows comes from RatingUiState, and every tap,
 * drag, text edit, dismissal and submit becomes a RatingAction sent to onAction. Each dialog is a
 * thin Dialog wrapper around a public Content composable. Both share one scrolling, inset-aware
 * surface and a faded illustration, and the stars are drawn as paths on a Canvas.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.screens.rating

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.error
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import ru.obvalix.livecamwallpaper.R
import ru.obvalix.livecamwallpaper.presentation.compose.components.LiveCamDialogSurface
import ru.obvalix.livecamwallpaper.presentation.compose.components.PrimaryAction
import ru.obvalix.livecamwallpaper.presentation.compose.contract.RatingAction
import ru.obvalix.livecamwallpaper.presentation.compose.contract.RatingUiState
import ru.obvalix.livecamwallpaper.presentation.compose.theme.LiveCamTokens

/**
 * Hosts RatingDialogContent in a platform Dialog window; the caller decides from the actions when
 * to stop composing it.
 */
@Composable
fun RatingDialog(
    state: RatingUiState,
    onAction: (RatingAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A back press or outside tap is not closed here but reported as RatingAction.Dismiss.
    // decorFitsSystemWindows = false leaves inset handling to the imePadding and safeDrawing
    // padding in RatingDialogSurface.
    Dialog(
        onDismissRequest = { onAction(RatingAction.Dismiss) },
        properties = DialogProperties(decorFitsSystemWindows = false),
    ) {
        RatingDialogContent(
            state = state,
            onAction = onAction,
            modifier = modifier,
        )
    }
}

/**
 * Lays out title, description, star row, optional error, comment field and send button. Every
 * interactive part is disabled while state.isSubmitting is true.
 */
@Composable
fun RatingDialogContent(
    state: RatingUiState,
    onAction: (RatingAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    val dialogTitle = stringResource(R.string.rate_dialog_title)
    // Both the comment field's Done key and the send button clear focus through this manager,
    // which hides the keyboard.
    val focusManager = LocalFocusManager.current
    RatingDialogSurface(
        title = dialogTitle,
        modifier = modifier.testTag("rating_dialog"),
    ) {
        RatingIllustration()
        Text(
            text = dialogTitle,
            modifier = Modifier
                .fillMaxWidth()
                .semantics { heading() },
            style = MaterialTheme.typography.h6,
            textAlign = TextAlign.Center,
        )
        Text(
            text = stringResource(R.string.rate_dialog_thank_description),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            style = MaterialTheme.typography.body2,
            textAlign = TextAlign.Center,
        )
        val selectionDescription = stringResource(R.string.rating_selection)
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp),
        ) {
            // Each star gets a fifth of the width but never less than the minimum touch target.
            // With 300dp available, stars are 60dp wide; below five targets, stars stay at
            // minimumTarget and the row overflows into the horizontal scroll below.
            val starWidth = (maxWidth / 5f).coerceAtLeast(LiveCamTokens.minimumTarget)
            // Dragging across the row sets the rating only when all five stars fit without scrolling
            val horizontalDragModifier = if (maxWidth >= LiveCamTokens.minimumTarget * 5f) {
                // Keyed on isSubmitting, so the gesture block restarts, and its captured state is
                // refreshed, whenever submission starts or ends.
                Modifier.pointerInput(state.isSubmitting) {
                    detectHorizontalDragGestures { change, _ ->
                        if (!state.isSubmitting) {
                            // Consuming the change keeps the same drag from also being handled as
                            // a scroll or by other pointer handlers.
                            change.consume()
                            // The finger's x position is scaled to the 0–5 range. On a 300px row,
                            // x = 130 gives 130 / 300 * 5 ≈ 2.17 before normalizeRating turns it
                            // into a star count. coerceAtLeast(1) keeps a drag at the far left
                            // from producing zero.
                            onAction(
                                RatingAction.SetRating(
                                    normalizeRating(change.position.x / size.width.toFloat() * 5f)
                                        .coerceAtLeast(1),
                                ),
                            )
                        }
                    }
                }
            } else {
                Modifier
            }
            // The drag modifier follows horizontalScroll, so the row can scroll when stars
            // overflow. selectableGroup lets accessibility services treat the five radio-role
            // stars as one choice.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("rating_stars")
                    .horizontalScroll(rememberScrollState())
                    .then(horizontalDragModifier)
                    .selectableGroup()
                    .semantics { contentDescription = selectionDescription },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                // Star numbers run 1 to 5. Only the star equal to state.rating is marked selected,
                // while every star up to it is filled. A rating of 3 fills stars 1–3 and selects
                // star 3; a rating of 0 fills and selects none.
                for (star in 1..5) {
                    val starDescription = stringResource(R.string.rating_value, star)
                    // Each star is a radio button at least one touch target tall; tapping it sends
                    // SetRating with that star's number.
                    Box(
                        modifier = Modifier
                            .width(starWidth)
                            .heightIn(min = LiveCamTokens.minimumTarget)
                            .testTag(RatingTags.star(star))
                            .selectable(
                                selected = state.rating == star,
                                enabled = !state.isSubmitting,
                                role = Role.RadioButton,
                                onClick = { onAction(RatingAction.SetRating(star)) },
                            )
                            .semantics { contentDescription = starDescription },
                        contentAlignment = Alignment.Center,
                    ) {
                        RatingStar(
                            filled = star <= state.rating,
                            modifier = Modifier.size(32.dp),
                        )
                    }
                }
            }
        }
        // The error appears only when the state requests it. The polite live region lets screen
        // readers announce it without interrupting current speech.
        if (state.showRatingError) {
            val message = stringResource(R.string.choose_rate_error)
            Text(
                text = message,
                modifier = Modifier
                    .testTag("rating_error")
                    .semantics {
                        error(message)
                        liveRegion = LiveRegionMode.Polite
                    },
                color = MaterialTheme.colors.error,
            )
        }
        // The field is controlled: typed text is shown only after SetComment produces a state
        // whose comment holds it.
        OutlinedTextField(
            value = state.comment,
            onValueChange = { onAction(RatingAction.SetComment(it)) },
            modifier = Modifier
                .fillMaxWidth()
                .testTag("rating_comment"),
            enabled = !state.isSubmitting,
            label = { Text(stringResource(R.string.comment)) },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(
                onDone = { focusManager.clearFocus() },
            ),
            minLines = 3,
        )
        // Focus is cleared before Submit is sent so the keyboard closes. The button is disabled
        // during submission, so repeated taps send no further Submit.
        PrimaryAction(
            label = stringResource(R.string.send),
            onClick = {
                focusManager.clearFocus()
                onAction(RatingAction.Submit)
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 14.dp)
                .testTag("rating_submit"),
            enabled = !state.isSubmitting,
        )
    }
}

/**
 * Unlike RatingDialog, dismissal calls onDismiss directly, the same callback the OK button uses.
 */
@Composable
fun ThanksDialog(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(decorFitsSystemWindows = false),
    ) {
        ThanksDialogContent(
            onDismiss = onDismiss,
            modifier = modifier,
        )
    }
}

/**
 * Shares the surface, illustration and heading layout of the rating dialog, but has only
 * explanatory text and one OK button.
 */
@Composable
fun ThanksDialogContent(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val dialogTitle = stringResource(R.string.rate_sending_title)
    RatingDialogSurface(
        title = dialogTitle,
        modifier = modifier.testTag("rating_thanks"),
    ) {
        RatingIllustration()
        Text(
            text = dialogTitle,
            modifier = Modifier
                .fillMaxWidth()
                .semantics { heading() },
            style = MaterialTheme.typography.h6,
            textAlign = TextAlign.Center,
        )
        Text(
            text = stringResource(R.string.rate_thanks_for_feedback),
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            style = MaterialTheme.typography.body2,
            textAlign = TextAlign.Center,
        )
        PrimaryAction(
            label = stringResource(R.string.ok),
            onClick = onDismiss,
            modifier = Modifier
                .fillMaxWidth()
                .testTag("rating_thanks_ok"),
        )
    }
}

/**
 * imePadding and safeDrawing insets shrink the surface clear of the keyboard and system bars. The
 * inner Column scrolls, so content taller than the remaining space, such as a long comment on a
 * small screen, stays reachable. Callers add children in ColumnScope.
 */
@Composable
private fun RatingDialogSurface(
    title: String,
    modifier: Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    LiveCamDialogSurface(
        title,
        modifier = modifier
            .imePadding()
            .windowInsetsPadding(WindowInsets.safeDrawing),
    ) {
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(LiveCamTokens.cardPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            content = content,
        )
    }
}

@Composable
private fun RatingIllustration() {
    // Decorative only: a null contentDescription hides it from screen readers, and alpha 0.30
    // draws it faded behind the text.
    Image(
        painter = painterResource(R.drawable.img_rating_clipart),
        contentDescription = null,
        modifier = Modifier
            .fillMaxWidth()
            .height(130.dp)
            .padding(bottom = 12.dp),
        alpha = 0.30f,
    )
}

@Composable
private fun RatingStar(
    filled: Boolean,
    modifier: Modifier,
) {
    val color = MaterialTheme.colors.primary
    Canvas(modifier = modifier) {
        // Half the smaller side, so the star fits inside a non-square canvas. At the 32dp star
        // size this is 16dp, and inner vertices sit at 0.42 of it, about 6.7dp.
        val radius = size.minDimension / 2f
        val path = Path()
        // Five-pointed star: vertices alternate between the outer and the inner radius, starting at the top
        repeat(10) { index ->
            val pointRadius = if (index % 2 == 0) radius else radius * 0.42f
            // Vertices are 36° (PI / 5) apart and shifted by -90°. Because canvas y grows
            // downward, index 0 points straight up and index 1 sits at -54° on the inner radius.
            val angle = index * PI / 5 + -PI / 2
            val point = Offset(
                x = center.x + (cos(angle) * pointRadius).toFloat(),
                y = center.y + (sin(angle) * pointRadius).toFloat(),
            )
            // The first vertex starts the path and each later one adds a line. close then joins
            // the tenth vertex back to the top point.
            if (index == 0) {
                path.moveTo(point.x, point.y)
            } else {
                path.lineTo(point.x, point.y)
            }
        }
        path.close()
        // A selected star is filled solid in the primary color. Otherwise only a 2dp outline is
        // drawn, in the same color.
        drawPath(
            path = path,
            color = color,
            style = if (filled) Fill else Stroke(width = 2.dp.toPx()),
        )
    }
}
