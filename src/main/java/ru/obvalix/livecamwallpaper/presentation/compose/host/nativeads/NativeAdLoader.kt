/*
 * Starts a native-ad load with callbacks and returns its cancellation handle.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads

fun interface NativeAdLoader {
    fun load(
        onLoaded: (NativeAdResource) -> Unit,
        onFailed: () -> Unit,
    ): NativeLoadCancellation
}
