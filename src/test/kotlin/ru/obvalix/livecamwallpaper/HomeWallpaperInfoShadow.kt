package ru.obvalix.livecamwallpaper

import android.app.WallpaperInfo
import android.app.WallpaperManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWallpaperManager

/**
 * The system's answer to getWallpaperInfo(FLAG_SYSTEM) (API 34), which Robolectric's shadow only
 * gives for getWallpaperInfo(): the live wallpaper set through setWallpaperComponent.
 */
@Implements(WallpaperManager::class)
class HomeWallpaperInfoShadow : ShadowWallpaperManager() {
    @Implementation(minSdk = 34)
    protected fun getWallpaperInfo(which: Int): WallpaperInfo? =
        if (which and WallpaperManager.FLAG_SYSTEM != 0) wallpaperInfo else null
}
