/*
 * User ad consent; only Accepted lets NativeAdPolicy load, so Unknown blocks just like Declined.
 */
package ru.obvalix.livecamwallpaper.domain.nativeads

enum class NativeConsent {
    Unknown,
    Accepted,
    Declined,
}
