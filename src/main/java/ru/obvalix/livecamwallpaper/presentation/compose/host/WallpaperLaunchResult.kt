/*
 * Three launch results: the Primary path, the Fallback path, or Failed.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host

enum class WallpaperLaunchResult {
    Primary,
    Fallback,
    Failed,
}
