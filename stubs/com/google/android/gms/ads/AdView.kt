// Stand-in for the old Google Mobile Ads SDK (play-services-ads is not served here): an ad service
// is not rebuilt, so the banner shows a plain placeholder once a request is loaded.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    fun loadAd(request: AdRequest) {
        text = "Ad"
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.rgb(0x55, 0x55, 0x88))
        minHeight = (50 * resources.displayMetrics.density).toInt()
    }
}
