/*
 * Lifecycle phase of the host; NativeAdPolicy permits loading only in Resumed.
 */
package ru.obvalix.livecamwallpaper.domain.nativeads

enum class NativeHostPhase {
    Stopped,
    Paused,
    Resumed,
}
