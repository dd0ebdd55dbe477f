package ru.obvalix.livecamwallpaper.presentation.wallpapers.services

import android.view.SurfaceHolder
import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences

/**
 * Streams one camera onto a wallpaper surface for a wallpaper engine.
 */
interface ICameraStreamService {
    fun startCameraStreamToSurface(surfaceHolder: SurfaceHolder, mode: WallpaperPreferences.Mode)
    fun stopCameraStreamToSurface()
    fun onTripleClicked()
    fun onDestroy()
}
