/*
 * Lifecycle of a native ad slot; only Ready carries a handle, and homeCatalogWithNative turns
 * Loading and Ready into catalog items.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.contract

sealed interface NativeAdState {
    data object Disabled : NativeAdState
    data object Idle : NativeAdState
    data object Loading : NativeAdState
    data object Unavailable : NativeAdState
    data class Ready(val handle: NativeHandle) : NativeAdState
}
