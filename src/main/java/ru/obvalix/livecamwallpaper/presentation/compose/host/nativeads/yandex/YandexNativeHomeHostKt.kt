/*
 * Builds a Yandex home host and chooses which controller factory its session uses. The ad unit id
 * comes from the configuration, picked by the debug flag. Real loading is used only when the
 * config is enabled and configured and an id exists; otherwise the caller's disabled factory is
 * used. The JvmName annotation fixes the Java class name that holds this top-level function.
 */
@file:JvmName("YandexNativeHomeHostKt")

package ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.yandex

import android.app.Activity

import ru.obvalix.livecamwallpaper.domain.interactors.analytics.AdvertisingMeasurement
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeAdEnvironment
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeAdPolicy
import ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.NativeAdControllerFactory
import ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.NativeAdsConfiguration
import ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.NativeHomeHost
import ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.NativeHomeSession
import ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.OwnedNativeAdController

fun createYandexNativeHomeHost(
    activity: Activity,
    configuration: NativeAdsConfiguration,
    environment: NativeAdEnvironment,
    policy: NativeAdPolicy,
    disabled: NativeAdControllerFactory,
    measurement: AdvertisingMeasurement? = null,
): NativeHomeHost {
    // requestUnit can return null, and null sends the host down the disabled path.
    val adUnitId = configuration.requestUnit(environment.isDebug)
    // Real ads only when the config enables them and an ad unit is available.
    val controllers =
        if (environment.config.enabled && environment.config.configured && adUnitId != null) {
            // Each time this factory is invoked it builds a new OwnedNativeAdController around a
            // new YandexNativeAdLoader, so controllers never share a loader.
            NativeAdControllerFactory {
                OwnedNativeAdController(YandexNativeAdLoader(activity, adUnitId, measurement))
            }
        } else {
            // Any one failed condition picks this branch, for example enabled and configured but
            // with adUnitId null.
            disabled
        }
    // The session is created here and belongs only to the returned host, which closes it in close.
    return YandexNativeHomeHost(
        activity = activity,
        environment = environment,
        session = NativeHomeSession(controllers, policy),
    )
}
