// Stand-in for the old Google Mobile Ads SDK (see AdView.kt): a load completes on the main looper
// with a placeholder ad, shown as a plain dialog; dismissing it closes the ad.
package com.google.android.gms.ads

import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper

class InterstitialAd(private val context: Context) {
    var adUnitId: String? = null
    private var listener: AdListener? = null
    private var loaded = false

    fun setAdListener(listener: AdListener?) {
        this.listener = listener
    }

    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post {
            loaded = true
            listener?.onAdLoaded()
        }
    }

    fun isLoaded(): Boolean = loaded

    fun show() {
        if (!loaded) return
        loaded = false
        AlertDialog.Builder(context)
            .setMessage("Ad")
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { listener?.onAdClosed() }
            .show()
        listener?.onAdOpened()
    }
}
