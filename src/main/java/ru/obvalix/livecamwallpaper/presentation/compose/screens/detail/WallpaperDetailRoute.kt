/*
 * Connects WallpaperDetailViewModel to WallpaperDetailScreen for one wallpaper mode. It starts the
 * view model for that mode and collects its preferences with lifecycle awareness. It builds a
 * Loading or Ready state from them. User actions go back to the view model or to the caller's
 * callbacks.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.screens.detail

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences
import ru.obvalix.livecamwallpaper.presentation.compose.contract.DetailAction
import ru.obvalix.livecamwallpaper.presentation.compose.contract.DetailUiState
import ru.obvalix.livecamwallpaper.presentation.screens.wallpapers.WallpaperDetailViewModel

@Composable
fun WallpaperDetailRoute(
    mode: WallpaperPreferences.Mode,
    viewModel: WallpaperDetailViewModel,
    onInstall: () -> Unit,
    onBack: () -> Unit = {},
    isInstalling: Boolean = false,
    bottomOverlayPadding: Dp = 0.dp,
) {
    // Keyed on both the view model and the mode, so init runs again whenever either one changes.
    LaunchedEffect(viewModel, mode) {
        viewModel.init(mode)
    }
    val prefs = viewModel.preferences.collectAsStateWithLifecycle()

    // Preferences are null until the view model has loaded them.
    val preferences = prefs.value
    val uiState = if (preferences != null) {
        // The two toggles come from the stored preferences, while the installing flag comes from
        // the caller.
        DetailUiState.Ready(mode, preferences.isFocus, preferences.isTripleClickToPhoto, isInstalling)
    } else {
        DetailUiState.Loading(mode)
    }

    // Focus and triple-click changes go to the view model, and Install and Back go to the caller's
    // callbacks.
    WallpaperDetailScreen(
        state = uiState,
        bottomOverlayPadding = bottomOverlayPadding,
        onAction = { action ->
            when (action) {
                is DetailAction.SetFocus
                ->
                    viewModel.onWallpaperSettingFocusChanged(action.enabled)
                is DetailAction.SetTripleClickPhoto
                ->
                    viewModel.onWallpaperSettingTripleClickChanged(action.enabled)
                DetailAction.Install
                -> onInstall()
                DetailAction.Back
                -> onBack()
            }
        },
    )
}
