/*
 * Single-method factory, so a lambda can create the controller.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads

fun interface NativeAdControllerFactory {
    fun create(): NativeAdController
}
