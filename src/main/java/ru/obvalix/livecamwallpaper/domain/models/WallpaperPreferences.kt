/*
 * Holds the chosen wallpaper mode, Transparent or Mirror, plus two defaulted flags, one of them
 * nullable.
 */
package ru.obvalix.livecamwallpaper.domain.models

data class WallpaperPreferences(
    val mode: Mode,
    val isFocus: Boolean = true,
    val isTripleClickToPhoto: Boolean? = true
) {
    enum class Mode { Transparent, Mirror }
}
