/*
 * Picks the camera preview size wider than 1000 px whose width-to-height ratio is closest to the
 * display's height-to-width ratio. Once a size is found it is cached and returned on every later
 * call, whatever parameters are passed.
 */
package ru.obvalix.livecamwallpaper.presentation.utils

import android.hardware.Camera
import android.util.DisplayMetrics
import kotlin.math.abs

class WallpaperUtils(
    private val displayMetrics: DisplayMetrics
) {

    private var idealSizeCache: Camera.Size? = null

    fun getIdealSize(params: Camera.Parameters?): Camera.Size? {
        params ?: return null
        val cached = idealSizeCache
        if (cached != null) {
            return cached
        }
        var optimalSize: Camera.Size? = null
        var minDiff = 100_000f
        // A 1080x2340 display gives 2.167, so a 2340x1080 preview matches exactly and beats
        // 1920x1080 at diff 0.389, while ties keep the earlier size.
        val targetRatio = (displayMetrics.heightPixels.toFloat() / displayMetrics.widthPixels)
        params.supportedPreviewSizes.map { size ->
            if (size.width > 1000) { // only sizes wider than 1000 px are considered
                val ratio = size.width.toFloat() / size.height
                val diff = abs(targetRatio - ratio)
                if (diff < minDiff) {
                    optimalSize = size
                    minDiff = diff
                }
            }
        }
        idealSizeCache = optimalSize
        return optimalSize
    }
}
