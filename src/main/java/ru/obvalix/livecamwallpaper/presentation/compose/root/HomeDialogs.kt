/*
 * Home screen dialogs built with Compose. Each dialog has a wrapper that opens a platform window
 * through HomeDialog, and a separate Content composable that can be composed on its own. Every
 * Content composable lays itself out inside HomeDialogContent. HomeDialog decides whether back
 * press or an outside tap may close the window. HomeDialogContent supplies the surface, width cap,
 * inset handling, scrolling and the heading. Each dialog and button carries a fixed test tag.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.root

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import ru.obvalix.livecamwallpaper.R
import ru.obvalix.livecamwallpaper.presentation.compose.components.LiveCamDialogSurface
import ru.obvalix.livecamwallpaper.presentation.compose.components.PrimaryAction
import ru.obvalix.livecamwallpaper.presentation.compose.components.ServiceButton
import ru.obvalix.livecamwallpaper.presentation.compose.theme.LiveCamTokens

@Composable
internal fun HomeDialog(onDismiss: () -> Unit, dismissible: Boolean = true, content: @Composable () -> Unit) {
    // When dismissible is false, neither back press nor an outside tap reaches onDismiss.
    // decorFitsSystemWindows = false lets the window extend under the system bars, which is why
    // the content pads itself for insets.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(dismissOnBackPress = dismissible, dismissOnClickOutside = dismissible, decorFitsSystemWindows = false), content = content)
}

@Composable
internal fun HomeDialogContent(title: String, tag: String, content: @Composable ColumnScope.() -> Unit) {
    // Modifier order matters here: the width cap comes first, then safe drawing insets, then
    // imePadding so an open keyboard pushes the surface up. The tag goes last, so it marks the
    // whole surface.
    LiveCamDialogSurface(title, Modifier.widthIn(max = LiveCamTokens.contentMaxWidth).windowInsetsPadding(WindowInsets.safeDrawing).imePadding().testTag(tag)) {
        // The scroll keeps long text and buttons reachable on small screens or when the keyboard
        // is up. Padding sits inside the scroll, so it moves with the content.
        Column(Modifier.verticalScroll(rememberScrollState()).padding(LiveCamTokens.cardPadding), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            // The title is also passed to the surface above. Here it gets heading semantics so
            // accessibility services can jump to it.
            Text(title, style = LiveCamTokens.heading, modifier = Modifier.semantics { heading() })
            content()
        }
    }
}

@Composable internal fun AboutDialog(onDismiss: () -> Unit) { HomeDialog(onDismiss) {
    AboutDialogContent(onDismiss) } }

@Composable internal fun AboutDialogContent(onDismiss: () -> Unit) {
    HomeDialogContent(stringResource(R.string.action_about), "about_dialog") {
        Text(stringResource(R.string.app_name), style = LiveCamTokens.brand)
        // The version is a fixed literal formatted into the resource string, so it must be edited
        // here when the release changes.
        Text(stringResource(R.string.about_version, "6.0.1"), style = LiveCamTokens.supporting)
        Text(stringResource(R.string.about_description), style = LiveCamTokens.body)
        PrimaryAction(stringResource(R.string.close), onDismiss, Modifier.fillMaxWidth().testTag("about_close"))
    }
}

@Composable internal fun ConfirmClearDialog(onDismiss: () -> Unit, onConfirm: () -> Unit) { HomeDialog(onDismiss) {
    ConfirmClearDialogContent(onDismiss, onConfirm) } }

@Composable internal fun ConfirmClearDialogContent(onDismiss: () -> Unit, onConfirm: () -> Unit) {
    HomeDialogContent(stringResource(R.string.clear_confirm_title), "clear_confirm") {
        Text(stringResource(R.string.clear_confirm_description), style = LiveCamTokens.body)
        // The confirm action is the primary button and cancel is the secondary one. Both span the
        // full width so they stack.
        PrimaryAction(stringResource(R.string.clear_confirm_action), onConfirm, Modifier.fillMaxWidth().testTag("clear_reset"))
        ServiceButton(stringResource(R.string.action_cancel), onDismiss, Modifier.fillMaxWidth().testTag("clear_cancel"))
    }
}

/**
 * This dialog cannot be closed by the user because dismissing is off and onDismiss does nothing.
 * It stays on screen until the caller stops composing it.
 */
@Composable internal fun ClearingDialog() { HomeDialog(onDismiss = {}, dismissible = false) {
    ClearingDialogContent()
} }

@Composable internal fun ClearingDialogContent() {
    HomeDialogContent(stringResource(R.string.clear_in_progress), "clear_running") {
        CircularProgressIndicator(Modifier.semantics { contentDescription = "" })
    }
}

@Composable internal fun ClearNoticeDialog(onDismiss: () -> Unit) { HomeDialog(onDismiss) {
    ClearNoticeDialogContent(onDismiss) } }

@Composable internal fun ClearNoticeDialogContent(onDismiss: () -> Unit) {
    // Shown after clearing, with a single OK button that calls onDismiss.
    HomeDialogContent(stringResource(R.string.msg_cleared_wallpaper), "home_clear_dialog") {
        PrimaryAction(stringResource(R.string.ok), onDismiss, Modifier.fillMaxWidth().testTag("home_clear_ok"))
    }
}
