/*
 * A contract for camera access in which prepare reports readiness through a Boolean callback.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host

interface PreviewCameraAccess {
    fun prepare(onReady: (Boolean) -> Unit)
    fun launched()

    fun cancel()

    fun close()
}
