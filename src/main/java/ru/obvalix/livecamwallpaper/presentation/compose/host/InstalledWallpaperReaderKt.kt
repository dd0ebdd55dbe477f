@file:JvmName("InstalledWallpaperReaderKt")

package ru.obvalix.livecamwallpaper.presentation.compose.host

import java.util.concurrent.CancellationException

import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences
import ru.obvalix.livecamwallpaper.presentation.compose.contract.InstalledWallpaperState
import ru.obvalix.livecamwallpaper.presentation.compose.contract.WallpaperTarget

/**
 * Reports an installed Home mode only when the system wallpaper is one of this app's services;
 * below API 34, with no component or on failure the state is unknown.
 */
fun readInstalledWallpaper(api: Int, ownPackage: String, mirrorService: String, transparentService: String, component: () -> WallpaperComponent?): InstalledWallpaperState {
    // Below API 34 the component supplier is never called and the state is Unknown.
    if (api < 34) return InstalledWallpaperState.Unknown
    return try {
        val installed = component() ?: return InstalledWallpaperState.Unknown
        val mode = when {
            installed.packageName == ownPackage && installed.serviceName == mirrorService -> WallpaperPreferences.Mode.Mirror
            installed.packageName == ownPackage && installed.serviceName == transparentService -> WallpaperPreferences.Mode.Transparent
            else -> null
        }
        // A readable component from another package or service means no matching wallpaper, not
        // Unknown.
        if (mode == null) InstalledWallpaperState.NoMatchingWallpaper(WallpaperTarget.Home)
        else InstalledWallpaperState.Installed(mode, WallpaperTarget.Home)
    } catch (failure: CancellationException) {
        // Cancellation is rethrown so it is not turned into an Unknown state.
        throw failure
    } catch (_: Exception) {
        InstalledWallpaperState.Unknown
    }
}
