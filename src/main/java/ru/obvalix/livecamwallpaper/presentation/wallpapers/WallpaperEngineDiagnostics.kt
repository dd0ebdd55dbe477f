/*
 * Gives each wallpaper engine a distinct sequential id taken from one shared atomic counter, and
 * keeps the wallpaper mode it was created with.
 */
package ru.obvalix.livecamwallpaper.presentation.wallpapers

import android.service.wallpaper.WallpaperService

import java.util.concurrent.atomic.AtomicInteger

import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences
import ru.obvalix.livecamwallpaper.presentation.wallpapers.model.CameraStreamStatus

class WallpaperEngineDiagnostics(private val mode: WallpaperPreferences.Mode) {

    /**
     * The counter starts at 0 and is incremented before it is read, so the first instance gets 1
     * and ids stay distinct across threads.
     */
    val id: Int = nextId.incrementAndGet()

    fun log(
        engine: WallpaperService.Engine,
        event: String,
        status: CameraStreamStatus?,
    ) {
    }

    companion object {
        private val nextId = AtomicInteger()
    }
}
