/*
 * Implements the ad loader so that it has no ads, and every load fails at once.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host

object DisabledMainAdLoader : MainAdLoader {
    override fun load(onLoaded: (MainAd) -> Unit, onFailed: () -> Unit) = onFailed()
    override fun cancel() {}
}
