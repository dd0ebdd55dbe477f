/*
 * Defines the closed set of requests the compose host can emit. Because the interface is sealed, a
 * when over HostAction can be exhaustive without an else branch. Data objects carry no payload,
 * and data classes compare by value.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host

import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences

sealed interface HostAction {
    data class Install(val operation: String, val mode: WallpaperPreferences.Mode) : HostAction
    data class CheckCamera(val mode: WallpaperPreferences.Mode) : HostAction
    data object RequestCamera : HostAction
    /**
     * ShowAd falls back to the Transparent mode when the caller passes only an operation.
     */
    data class ShowAd(
        val operation: String,
        val mode: WallpaperPreferences.Mode = WallpaperPreferences.Mode.Transparent,
    ) : HostAction
    data class Privacy(val isAccepted: Boolean, val url: String) : HostAction
    data object CompletePrivacy : HostAction
    data class OpenDetail(val mode: WallpaperPreferences.Mode) : HostAction
    data class Message(val kind: HostMessage) : HostAction
    data class Clear(val operation: String) : HostAction
    data class ReadInstalled(val request: String) : HostAction
    data class RatingStore(val message: String) : HostAction
    data object Finish : HostAction
}
