// Stand-in for the Yandex Mobile Ads SDK (see ../common/Common.kt): the interstitial is a plain
// dialog saying "Ad"; closing it dismisses the ad.
package com.yandex.mobile.ads.interstitial

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData

interface InterstitialAdLoadListener {
    fun onAdLoaded(interstitialAd: InterstitialAd)
    fun onAdFailedToLoad(error: AdRequestError)
}

interface InterstitialAdEventListener {
    fun onAdShown()
    fun onAdFailedToShow(adError: AdError)
    fun onAdDismissed()
    fun onAdClicked()
    fun onAdImpression(impressionData: ImpressionData?)
}

class InterstitialAdLoader(context: Context) {
    private val handler = Handler(Looper.getMainLooper())

    fun loadAd(request: AdRequest, listener: InterstitialAdLoadListener) {
        // Every load here succeeds with the same placeholder ad, and onAdFailedToLoad is never
        // called. The real loader reports network and no-fill failures, and onAdClicked also never
        // fires here.
        handler.post { listener.onAdLoaded(InterstitialAd(request.adUnitId)) }
    }

    fun cancelLoading() {
        handler.removeCallbacksAndMessages(null)
    }
}

class InterstitialAd internal constructor(val adUnitId: String) {
    private var listener: InterstitialAdEventListener? = null
    private var shown = false

    fun setAdEventListener(listener: InterstitialAdEventListener?) {
        this.listener = listener
    }

    fun show(activity: Activity) {
        if (shown || activity.isFinishing) {
            listener?.onAdFailedToShow(AdError("The ad was already shown or the activity is finishing"))
            return
        }
        shown = true
        AlertDialog.Builder(activity)
            .setMessage("Ad")
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { listener?.onAdDismissed() }
            .show()
        listener?.onAdShown()
        listener?.onAdImpression(ImpressionData("""{"adUnitId":"$adUnitId","network":{"name":"Yandex"}}"""))
    }
}
