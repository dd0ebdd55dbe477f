/*
 * Wraps one loaded native ad and shows it in at most one FrameLayout at a time, leased to the
 * caller's token. attach creates and binds a NativeAssetView once, reuses it across containers,
 * and installs impression tracking on the first successful presentation. A binding or attach
 * failure sets rejected, after which attach and supportsWidth return false. detach acts only for
 * the current lease holder. release disposes the view and clears the ad's listener, after which
 * released is true and attach returns false.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.yandex

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.yandex.mobile.ads.common.AdBindingResult
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.NativeAdEventListener
import java.util.concurrent.CancellationException
import ru.obvalix.livecamwallpaper.domain.interactors.analytics.AdvertisingMeasurement
import ru.obvalix.livecamwallpaper.domain.models.AnalyticsValue
import ru.obvalix.livecamwallpaper.presentation.compose.host.decodeYandexImpression
import ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.NativeAdResource

class YandexNativeAdResource(
    owner: Activity,
    ad: NativeAd,
    private val measurement: AdvertisingMeasurement? = null,
) : NativeAdResource {
    private var owner: Activity? = owner
    private var ad: NativeAd? = ad
    /**
     * Token of the current holder, compared by identity and never by equals.
     */
    private var lease: Any? = null
    private var parent: FrameLayout? = null
    private var view: NativeAssetView? = null
    /**
     * Sticky: once set it is never cleared.
     */
    private var rejected = false
    /**
     * Keeps native_bind_result to at most one event per resource, even if binding is attempted
     * again.
     */
    private var bindingReported = false
    /**
     * Non-null means the impression listener is already installed, so a later attach does not
     * register it again.
     */
    private var presentation: String? = null

    val released: Boolean get() = ad == null

    /** Main-thread; false means the ad is not shown in this container. */
    fun attach(activity: Activity, container: FrameLayout, token: Any, palette: NativeViewPalette): Boolean {
        checkMainThread()
        val owned = ad ?: return false
        // Only the activity that loaded the ad may show it, and never after that activity is
        // destroyed.
        if (owner !== activity || rejected || activity.isDestroyed) return false
        // The same token and container is a no-op. Any other call first removes the view from its
        // old parent, since an Android view can have only one parent.
        if (lease === token && parent === container) return true
        detachCurrent()
        val visibleView = try {
            // Binding happens only when no view exists yet. A view that was already bound is
            // reused as is.
            view ?: NativeAssetView(container.context, owned.adAssets, palette).also { created ->
                try {
                    // The return statements inside this block return from attach, so a failed bind
                    // disposes the new view and sets rejected before view is assigned.
                    if (owned.bindNativeAd(created.binder()) !is AdBindingResult.Success) {
                        measurement.bindResult(false)
                        created.dispose()
                        rejected = true
                        return false
                    }
                    created.finishBinding()
                    measurement.bindResult(true)
                } catch (e: CancellationException) {
                    created.dispose()
                    throw e
                } catch (_: Exception) {
                    measurement.bindResult(false)
                    created.dispose()
                    rejected = true
                    return false
                }
                view = created
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            measurement.bindResult(false)
            rejected = true
            return false
        }
        try {
            if (presentation == null) {
                // If measurement is null or present returns null, no listener is installed and the
                // next attach tries again.
                presentation = measurement?.present("native", "home")
                presentation?.let { occurrence ->
                    measurement?.let { analytics ->
                        owned.setNativeAdEventListener(object : NativeAdEventListener {
                            override fun onImpression(impressionData: ImpressionData?) {
                                analytics.impression(
                                    occurrence,
                                    decodeYandexImpression(impressionData?.rawData),
                                )
                            }

                            override fun onAdClicked() = Unit
                        })
                    }
                }
            }
            // If any step here throws, the presentation is abandoned and the resource is rejected.
            lease = token
            parent = container
            container.addView(visibleView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
            ))
            container.visibility = View.VISIBLE
            return true
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            measurement?.abandon(presentation)
            rejected = true
            return false
        }
    }

    fun detach(token: Any) {
        checkMainThread()
        if (lease === token) detachCurrent()
    }

    private fun detachCurrent() {
        lease = null
        val previous = parent
        parent = null
        previous?.removeView(view)
    }

    /** Whether the required assets and the warning area fit into the given width. */
    fun supportsWidth(widthDp: Float): Boolean {
        checkMainThread()
        return try {
            val assets = ad?.adAssets ?: return false
            // A missing warning counts as area 0, but a present warning must also have non-blank
            // text.
            val hiddenArea = assets.warning?.minimumRequiredArea ?: 0f
            !rejected && widthDp.isFinite() && widthDp > 32f &&
                !assets.sponsored.isNullOrBlank() && !assets.title.isNullOrBlank() &&
                hiddenArea.isFinite() && hiddenArea >= 0f &&
                hiddenArea < ((widthDp - 32f) / widthDp) * 100f &&
                (assets.warning == null || assets.warning?.value.isNullOrBlank().not()) &&
                (assets.media?.hasVideo != true || widthDp >= 300f)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            false
        }
    }

    override fun release() {
        checkMainThread()
        // Setting ad to null first makes repeated calls return here and makes released true. The
        // finally block clears the listener even if dispose throws.
        val owned = ad ?: return
        ad = null
        owner = null
        try {
            detachCurrent(); view?.dispose()
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            Unit
        } finally {
            view = null; discardNativeAdReference(owned)
        }
    }

    /**
     * An extension on the nullable measurement, so the reported flag is set even when there is no
     * measurement.
     */
    private fun AdvertisingMeasurement?.bindResult(ready: Boolean) {
        if (bindingReported) return
        bindingReported = true
        this?.event(
            "native_bind_result",
            buildMap {
                put("ad_format", AnalyticsValue.Text("native"))
                put("placement", AnalyticsValue.Text("home"))
                put("outcome", AnalyticsValue.Text(if (ready) "ready" else "failed"))
                // Only failures carry the stage and error category fields.
                if (!ready) {
                    put("failure_stage", AnalyticsValue.Text("ad_bind"))
                    put("error_category", AnalyticsValue.Text("invalid_data"))
                }
            },
        )
    }
}
