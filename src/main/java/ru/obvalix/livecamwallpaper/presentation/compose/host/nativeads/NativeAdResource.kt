/*
 * A loaded native ad that its holder frees through release.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads

interface NativeAdResource {
    fun release()
}
