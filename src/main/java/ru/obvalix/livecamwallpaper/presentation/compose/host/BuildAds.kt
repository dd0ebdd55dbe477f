/*
 * Gives factory functions that build the main-screen ad loader and the native home ad host for an
 * activity.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host

import android.app.Activity
import ru.obvalix.livecamwallpaper.domain.interactors.analytics.AdvertisingMeasurement
import ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.NativeHomeHost

fun createBuildMainAdLoader(
    activity: Activity,
    measurement: AdvertisingMeasurement? = null,
): MainAdLoader {
    // The measurement, null by default, is passed straight to the loader.
    return YandexMainAdLoader(activity, measurement)
}

/**
 * Returns whatever release supplies, including null; the activity is not used here.
 */
fun createBuildNativeHomeHost(
    activity: Activity,
    release: () -> NativeHomeHost?,
): NativeHomeHost? =
    release()
