/*
 * Route strings for the home and detail screens, plus mapping of the detail mode to and from text.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.root

import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences

object MainRoutes {
    const val Home = "home"
    const val Detail = "detail?mode={mode}"
    /**
     * The enum constant's name fills the route's optional query argument.
     */
    fun detail(mode: WallpaperPreferences.Mode) = "detail?mode=${mode.name}"
    /**
     * Gives null when the value is null or matches no constant name.
     */
    fun mode(value: String?) = WallpaperPreferences.Mode.entries.firstOrNull { it.name == value }
}
