// Stand-in for the Yandex Mobile Ads SDK (see ../common/Common.kt): the native ad is a plain
// placeholder (sponsored label, title, domain and a solid media block); binding writes its assets
// into the bound views and reports one impression.
package com.yandex.mobile.ads.nativeads

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.yandex.mobile.ads.common.AdBindingResult
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData

interface NativeAdLoadListener {
    fun onAdLoaded(nativeAd: NativeAd)
    fun onAdFailedToLoad(error: AdRequestError)
}

interface NativeAdEventListener {
    fun onAdClicked()
    fun onImpression(impressionData: ImpressionData?)
}

class NativeAdOptions private constructor(val shouldLoadImagesAutomatically: Boolean) {
    class Builder {
        private var loadImages = false

        fun setShouldLoadImagesAutomatically(value: Boolean) = apply { loadImages = value }

        fun build() = NativeAdOptions(loadImages)
    }
}

class NativeAdLoader(context: Context) {
    private val handler = Handler(Looper.getMainLooper())

    fun loadAd(request: AdRequest, options: NativeAdOptions, listener: NativeAdLoadListener) {
        // The options are ignored, and every load succeeds. onAdFailedToLoad is never called,
        // unlike the real loader, which reports network and no-fill failures.
        handler.post { listener.onAdLoaded(NativeAd(request.adUnitId)) }
    }

    fun cancelLoading() {
        handler.removeCallbacksAndMessages(null)
    }
}

class NativeAdImage(val drawable: Drawable?, val width: Int, val height: Int)

class NativeAdMedia(val aspectRatio: Float, val hasVideo: Boolean)

class NativeAdWarning(val value: String?, val minimumRequiredArea: Float)

class NativeAdAssets(
    val age: String?,
    val domain: String?,
    val sponsored: String?,
    val title: String?,
    val price: String?,
    val warning: NativeAdWarning?,
    val icon: NativeAdImage?,
    val image: NativeAdImage?,
    val media: NativeAdMedia?,
    val isFeedbackAvailable: Boolean,
)

class NativeAd internal constructor(private val adUnitId: String) {
    val adAssets = NativeAdAssets(
        age = null,
        domain = "example.com",
        sponsored = "Ad",
        title = "Placeholder ad",
        price = null,
        warning = null,
        icon = null,
        image = NativeAdImage(ColorDrawable(Color.rgb(0x55, 0x55, 0x88)), 320, 180),
        media = NativeAdMedia(16f / 9f, hasVideo = false),
        isFeedbackAvailable = false,
    )
    private var listener: NativeAdEventListener? = null
    private var impressionReported = false

    fun setNativeAdEventListener(listener: NativeAdEventListener?) {
        this.listener = listener
    }

    fun bindNativeAd(binder: NativeAdViewBinder): AdBindingResult {
        val title = binder.titleView ?: return AdBindingResult.Failure("No title view")
        val sponsored = binder.sponsoredView ?: return AdBindingResult.Failure("No sponsored view")
        title.text = adAssets.title
        sponsored.text = adAssets.sponsored
        binder.domainView?.text = adAssets.domain
        binder.mediaView?.background = adAssets.image?.drawable
        // The impression is posted once per ad, right after the first successful bind, whether or
        // not the view is on screen. The real SDK reports it only once the ad view becomes
        // visible. Clicks on the bound views are never reported to onAdClicked here.
        Handler(Looper.getMainLooper()).post {
            if (!impressionReported) {
                impressionReported = true
                listener?.onImpression(ImpressionData("""{"adUnitId":"$adUnitId","network":{"name":"Yandex"}}"""))
            }
        }
        return AdBindingResult.Success
    }
}

open class NativeAdView(context: Context) : FrameLayout(context)

open class MediaView(context: Context) : FrameLayout(context)

class NativeAdViewBinder private constructor(builder: Builder) {
    val nativeAdView: NativeAdView = builder.nativeAdView
    val ageView = builder.ageView
    val domainView = builder.domainView
    val feedbackView = builder.feedbackView
    val iconView = builder.iconView
    val mediaView = builder.mediaView
    val priceView = builder.priceView
    val sponsoredView = builder.sponsoredView
    val titleView = builder.titleView
    val warningView = builder.warningView

    class Builder(internal val nativeAdView: NativeAdView) {
        internal var ageView: TextView? = null
        internal var domainView: TextView? = null
        internal var feedbackView: ImageView? = null
        internal var iconView: ImageView? = null
        internal var mediaView: MediaView? = null
        internal var priceView: TextView? = null
        internal var sponsoredView: TextView? = null
        internal var titleView: TextView? = null
        internal var warningView: TextView? = null

        fun setAgeView(view: TextView) = apply { ageView = view }
        fun setDomainView(view: TextView) = apply { domainView = view }
        fun setFeedbackView(view: ImageView) = apply { feedbackView = view }
        fun setIconView(view: ImageView) = apply { iconView = view }
        fun setMediaView(view: MediaView) = apply { mediaView = view }
        fun setPriceView(view: TextView) = apply { priceView = view }
        fun setSponsoredView(view: TextView) = apply { sponsoredView = view }
        fun setTitleView(view: TextView) = apply { titleView = view }
        fun setWarningView(view: TextView) = apply { warningView = view }
        fun build() = NativeAdViewBinder(this)
    }
}
