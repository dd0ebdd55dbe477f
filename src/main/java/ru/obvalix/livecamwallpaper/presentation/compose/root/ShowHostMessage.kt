/*
 * Turns a host message into snackbar text and shows it for a long duration. Only the
 * permission-settings message has an action that does more than dismiss the snackbar. Choosing
 * that action opens settings through the effect runner held in shared state.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.root

import android.content.Context
import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.SnackbarResult
import androidx.compose.runtime.MutableState
import ru.obvalix.livecamwallpaper.R
import ru.obvalix.livecamwallpaper.presentation.compose.host.HostMessage
import ru.obvalix.livecamwallpaper.presentation.compose.host.MainHostEffectRunner

internal suspend fun showHostMessage(
    message: HostMessage,
    context: Context,
    snackbar: SnackbarHostState,
    runnerDelegate: MutableState<MainHostEffectRunner?>,
) {
    val text = when (message) {
        HostMessage.PermissionDenied -> context.getString(R.string.permission_denied_help_msg)
        // The permanent-denial text takes the camera target string as its format argument.
        HostMessage.PermissionSettings -> context.getString(
            R.string.permission_denied_permanent_help_msg,
            context.getString(R.string.permission_denied_target_camera),
        )
        HostMessage.InstallFailed -> context.getString(R.string.error_install_wallpaper)
        HostMessage.ActionFailed -> context.getString(R.string.error_action_failed)
    }
    val settings = message == HostMessage.PermissionSettings
    // The settings message uses the action_to label, and every other message uses ok.
    val label = context.getString(if (settings) R.string.action_to else R.string.ok)
    // This call suspends until the snackbar is dismissed or its action is chosen.
    val result = snackbar.showSnackbar(text, actionLabel = label, duration = SnackbarDuration.Long)
    if (settings && result == SnackbarResult.ActionPerformed) {
        // The state is read only after the snackbar closes, so the runner current at that point is
        // used. If it is null, nothing opens.
        runnerDelegate.value?.openSettings()
    }
}
