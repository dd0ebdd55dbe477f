/*
 * Holds the package and service names that together identify a wallpaper component.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host

data class WallpaperComponent(
    val packageName: String,
    val serviceName: String,
)
