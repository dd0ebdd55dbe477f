/*
 * Scans camera ids from zero upward and returns the first one whose facing matches the given
 * value, or null when none does.
 */
package ru.obvalix.livecamwallpaper.presentation.utils

import android.hardware.Camera

object CameraUtils {

    fun getCameraId(cameraFacing: Int): Int? {
        for (id in 0 until Camera.getNumberOfCameras()) {
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(id, info)
            if (info.facing == cameraFacing) {
                return id
            }
        }
        return null
    }
}
