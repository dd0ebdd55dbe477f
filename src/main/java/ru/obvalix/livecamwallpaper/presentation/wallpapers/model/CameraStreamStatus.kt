package ru.obvalix.livecamwallpaper.presentation.wallpapers.model

/**
 * What a camera stream reports to its wallpaper engine.
 */
sealed class CameraStreamStatus {
    data object Initialization : CameraStreamStatus()
    data class IsStarted(val message: String) : CameraStreamStatus()
    data class IsFinished(val message: String) : CameraStreamStatus()
    data class Error(val type: Type, val error: Throwable) : CameraStreamStatus() {
        enum class Type { OpenCameraFailed, CameraStateError }
    }
}
