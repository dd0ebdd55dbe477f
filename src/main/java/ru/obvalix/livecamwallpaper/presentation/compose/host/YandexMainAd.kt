/*
 * Adapts a Yandex InterstitialAd to the MainAd interface. setListener wraps a MainAdListener in an
 * SDK listener, and show delegates straight to the ad.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host

import android.app.Activity
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener

// Bridges Yandex interstitial events to the SDK-free MainAdListener.
internal class YandexMainAd(private val ad: InterstitialAd) : MainAd {

    /**
     * A null listener is passed to setAdEventListener as null, because the wrapper is built only
     * for a non-null listener.
     */
    override fun setListener(listener: MainAdListener?) {
        ad.setAdEventListener(listener?.let { l ->
            object : InterstitialAdEventListener {
                override fun onAdShown() = l.onAdShown()
                override fun onAdDismissed() = l.onAdDismissed()
                // The AdError is dropped, so the listener learns only that showing failed.
                override fun onAdFailedToShow(adError: AdError) = l.onAdFailedToShow()
                // Raw impression JSON is decoded here, so the listener receives a
                // MeasuredImpression instead of SDK data.
                override fun onAdImpression(impressionData: ImpressionData?) =
                    l.onAdImpression(decodeYandexImpression(impressionData?.rawData))

                // Clicks are not forwarded.
                override fun onAdClicked() = Unit
            }
        })
    }

    override fun show(activity: Activity) = ad.show(activity)
}
