/*
 * Requests an ad and reports the loaded ad or a failure through callbacks.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host

interface MainAdLoader {
    fun load(onLoaded: (MainAd) -> Unit, onFailed: () -> Unit)
    fun cancel()
}
