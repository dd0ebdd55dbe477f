/*
 * Loading contract where load reports through one callback, failureCategory defaults to Sdk, and
 * cancel stops pending work.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.yandex

import com.yandex.mobile.ads.nativeads.NativeAd

import ru.obvalix.livecamwallpaper.domain.interactors.analytics.AdFailure

interface YandexNativeLoadEngine {
    fun load(
        loaded: (NativeAd) -> Unit,
        failed: () -> Unit,
    )

    val failureCategory: AdFailure
        get() = AdFailure.Sdk

    fun cancel()
}
