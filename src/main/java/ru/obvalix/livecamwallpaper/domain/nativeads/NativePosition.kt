/*
 * Native ad placements, each with the string value matched against remote config.
 */
package ru.obvalix.livecamwallpaper.domain.nativeads

enum class NativePosition(val value: String) {
    Last("last"),
    BetweenWallpapers("between_wallpapers")
}
