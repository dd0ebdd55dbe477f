/*
 * Main-thread guard and ad listener cleanup shared by the loader and the resource. Any
 * non-cancellation error from clearing the listener is swallowed.
 */
@file:JvmName("YandexNativeAdLoaderKt")

package ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.yandex

import android.os.Looper
import com.yandex.mobile.ads.nativeads.NativeAd
import java.util.concurrent.CancellationException

fun checkMainThread() { check(Looper.myLooper() == Looper.getMainLooper()) }

fun discardNativeAdReference(ad: NativeAd) {
    checkMainThread()
    try {
        ad.setNativeAdEventListener(null)
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        Unit
    }
}
