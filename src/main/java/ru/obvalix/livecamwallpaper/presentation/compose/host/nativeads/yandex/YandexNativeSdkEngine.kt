/*
 * Loads a Yandex native ad through the SDK's NativeAdLoader and reports the result through
 * callbacks stored at load time. Results are delivered on the main thread, either directly or
 * posted to a main-looper Handler. cancel detaches the callbacks and releases the loader. After
 * that, a late failure is dropped, a late ad goes to discardNativeAdReference, and a new load
 * fails checkNotNull.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.yandex

import android.app.Activity
import android.os.Handler
import android.os.Looper

import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener
import com.yandex.mobile.ads.nativeads.NativeAdLoader
import com.yandex.mobile.ads.nativeads.NativeAdOptions

import java.util.concurrent.CancellationException

import ru.obvalix.livecamwallpaper.domain.interactors.analytics.AdFailure
import ru.obvalix.livecamwallpaper.presentation.compose.host.classifyYandexLoadFailure

class YandexNativeSdkEngine(
    context: Activity,
    private val adUnitId: String,
) : YandexNativeLoadEngine {
    /**
     * This field is nullable so that cancel can release the loader; checkNotNull in load then
     * throws IllegalStateException.
     */
    private var loader: NativeAdLoader? = NativeAdLoader(context)
    private var success: ((NativeAd) -> Unit)? = null
    private var failure: (() -> Unit)? = null
    override var failureCategory: AdFailure = AdFailure.Sdk
        private set

    override fun load(
        loaded: (NativeAd) -> Unit,
        failed: () -> Unit,
    ) {
        // The callbacks are kept in fields rather than captured, so cancel can detach them while a
        // request is still pending.
        success = loaded
        failure = failed
        checkNotNull(loader).loadAd(
            /* adRequest = */ AdRequest.Builder(adUnitId).build(),
            /* nativeAdOptions = */
            NativeAdOptions.Builder()
                .setShouldLoadImagesAutomatically(true)
                .build(),
            /* nativeAdLoadListener = */
            object : NativeAdLoadListener {
                override fun onAdLoaded(nativeAd: NativeAd) {
                    // deliver reads success when it runs, not when the ad arrives, so a cancel
                    // between posting and running still discards the ad.
                    val deliver = {
                        success?.invoke(nativeAd) ?: discardNativeAdReference(nativeAd)
                    }
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        deliver()
                    } else {
                        Handler(Looper.getMainLooper()).post { deliver() }
                    }
                }

                override fun onAdFailedToLoad(error: AdRequestError) {
                    // The category is set before deliver runs, so the failed callback sees the
                    // category for this error.
                    failureCategory =
                        classifyYandexLoadFailure(
                            error.description,
                        )
                    val deliver = { failure?.invoke() }
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        deliver()
                    } else {
                        Handler(Looper.getMainLooper()).post { deliver() }
                    }
                }
            },
        )
    }

    override fun cancel() {
        success = null
        failure = null
        // The current loader is taken, the field is set to null, and then the old loader is
        // cancelled, so a second cancel finds null and does nothing.
        loader.also {
            loader = null
        }?.let {
            try {
                it.cancelLoading()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Failures while cancelling are ignored.
            }
        }
    }
}
