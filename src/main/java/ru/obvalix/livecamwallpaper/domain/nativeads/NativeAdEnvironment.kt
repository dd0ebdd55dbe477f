/*
 * Pairs the build type and current store with an ad config, which defaults to ads off.
 */
package ru.obvalix.livecamwallpaper.domain.nativeads

data class NativeAdEnvironment(
    val isDebug: Boolean,
    val store: NativeStore,
    val config: NativeAdConfig = NativeAdConfig(),
)
