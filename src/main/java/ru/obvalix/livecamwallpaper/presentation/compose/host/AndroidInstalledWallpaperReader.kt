/*
 * Reports which wallpaper is installed by gathering device facts and handing them to
 * readInstalledWallpaper. These facts are the API level, this app's package, and the class names
 * of the mirror and transparent services. The installed home-screen component is supplied as a
 * lambda, so the helper decides whether and when the system is queried.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host

import android.content.Context
import android.app.WallpaperManager
import android.os.Build
import ru.obvalix.livecamwallpaper.presentation.compose.contract.InstalledWallpaperState
import ru.obvalix.livecamwallpaper.presentation.wallpapers.WallpaperMirrorService
import ru.obvalix.livecamwallpaper.presentation.wallpapers.WallpaperTransparentService

class AndroidInstalledWallpaperReader(context: Context) : InstalledWallpaperReader {
    /**
     * Keeps the application context so the reader never holds on to an activity.
     */
    private val context = context.applicationContext

    override fun read(): InstalledWallpaperState {
        return readInstalledWallpaper(
            api = Build.VERSION.SDK_INT,
            ownPackage = context.packageName,
            mirrorService = WallpaperMirrorService::class.java.name,
            transparentService = WallpaperTransparentService::class.java.name,
            component = {
                // Per-screen wallpaper info is only available from API 34.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // FLAG_SYSTEM asks about the home screen; the safe calls yield null when no
                    // live wallpaper is set there.
                    WallpaperManager
                        .getInstance(context)
                        .getWallpaperInfo(WallpaperManager.FLAG_SYSTEM)
                        ?.component
                        ?.let { WallpaperComponent(it.packageName, it.className) }
                } else {
                    // Below API 34 the component is unknown and is reported the same way as having
                    // no live wallpaper.
                    null
                }
            },
        )
    }
}
