/*
 * Ad settings with defaults that leave ads off, unconfigured and with no stores, so NativeAdPolicy
 * refuses to load.
 */
package ru.obvalix.livecamwallpaper.domain.nativeads

data class NativeAdConfig(
    val enabled: Boolean = false,
    val configured: Boolean = false,
    val stores: Set<NativeStore> = emptySet(),
    val mode: NativeAdMode = NativeAdMode.Commercial,
)
