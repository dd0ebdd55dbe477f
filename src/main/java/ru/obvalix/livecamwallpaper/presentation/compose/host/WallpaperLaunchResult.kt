package ru.obvalix.livecamwallpaper.presentation.compose.host

/**
 * Primary and Fallback mirror the intent stages in WallpaperFailureStage.
 */
internal enum class WallpaperLaunchResult {
    Primary,
    Fallback,
    Failed,
}
