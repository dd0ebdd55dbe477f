/*
 * Wraps the view model's clearWallpaper call in a lambda that takes the wallpaper id.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.root

import ru.obvalix.livecamwallpaper.presentation.compose.host.MainHostViewModel

internal fun MainHostViewModel.clearWallpaperRef(): (String) -> Unit = { id ->
    clearWallpaper(id)
}
