/*
 * Holds fixed test tags for the main screens and dialogs, plus one tag per wallpaper mode.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.contract

import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences

object UiTags {
    const val Home = "wallpapers_home"
    const val Focus = "wallpaper_focus"
    const val Detail = "wallpaper_detail"
    const val Rating = "rating_dialog"
    const val Privacy = "privacy_dialog"
    const val TripleClickPhoto = "wallpaper_triple_click_photo"
    /**
     * Builds the tag from the enum constant's name, so each mode gets its own tag, and renaming a
     * constant changes its tag.
     */
    fun mode(mode: WallpaperPreferences.Mode) = "wallpaper_mode_${mode.name}"
}
