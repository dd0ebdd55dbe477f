/*
 * App stores; Unsupported makes eligibility Unconfigured unless ads are already Disabled.
 */
package ru.obvalix.livecamwallpaper.domain.nativeads

enum class NativeStore {
    GooglePlay,
    Rustore,
    Unsupported
}
