/*
 * Groups the main UI's callback lambdas; privacyComplete defaults to a no-op, so callers may omit
 * it.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host

import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences

data class MainUiCallbacks(
    val detail: (WallpaperPreferences.Mode) -> Unit,
    val privacy: (Boolean, String) -> Unit,
    val message: (HostMessage) -> Unit,
    val privacyComplete: () -> Unit = {},
)
