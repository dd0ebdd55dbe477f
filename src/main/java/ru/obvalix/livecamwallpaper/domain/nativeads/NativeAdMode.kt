/*
 * Kind of ad; NativeAdPolicy requires Demo in debug builds and Commercial in release builds.
 */
package ru.obvalix.livecamwallpaper.domain.nativeads

enum class NativeAdMode {
    Commercial,
    Demo,
}
