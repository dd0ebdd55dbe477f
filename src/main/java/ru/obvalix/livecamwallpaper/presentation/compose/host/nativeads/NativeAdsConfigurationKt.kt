/*
 * Default configuration: enabled, in Commercial mode, with a unit that passes commercialUnit's
 * checks in release builds.
 */
@file:JvmName("NativeAdsConfigurationKt")

package ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads

import ru.obvalix.livecamwallpaper.domain.nativeads.NativeAdMode

internal fun defaultNativeAdsConfiguration(): NativeAdsConfiguration = NativeAdsConfiguration(
    enabled = true,
    unitId = "YOUR_YANDEX_NATIVE_AD_UNIT_ID",
    mode = NativeAdMode.Commercial,
)
