/*
 * Builds the platform gateway for an activity from a camera-request callback and UI callbacks.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host

import android.app.Activity

fun interface MainGatewayFactory {
    fun create(activity: Activity, requestCamera: () -> Unit, ui: MainUiCallbacks): MainPlatformGateway
}
