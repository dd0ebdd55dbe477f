/*
 * Constant string tags for detail screen elements; Body, Back and Busy use a shorter prefix than
 * the others.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.screens.detail

object DetailTags {
    const val Body = "detail_body"
    const val Loading = "wallpaper_detail_loading"
    const val Title = "wallpaper_detail_title"
    const val Install = "wallpaper_detail_install"
    const val Back = "detail_back"
    const val Busy = "detail_busy"
}
