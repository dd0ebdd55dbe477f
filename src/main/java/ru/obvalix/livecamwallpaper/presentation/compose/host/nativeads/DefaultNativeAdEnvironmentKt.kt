/*
 * Builds the release native-ad environment from a configuration and maps the build's store flag to
 * a native store.
 */
@file:JvmName("DefaultNativeAdEnvironmentKt")

package ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads

import ru.obvalix.livecamwallpaper.BuildConfig
import ru.obvalix.livecamwallpaper.di.StoreConfig
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeAdEnvironment
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeStore

/**
 * Because isDebug is fixed to false, a Demo-mode configuration never yields a request unit.
 */
internal fun defaultNativeAdEnvironment(
    configuration: NativeAdsConfiguration = defaultNativeAdsConfiguration(),
): NativeAdEnvironment = configuration.environment(
    isDebug = false,
    store = when (BuildConfig.STORE) {
        StoreConfig.GooglePlay -> NativeStore.GooglePlay
        StoreConfig.Rustore -> NativeStore.Rustore
    },
)
