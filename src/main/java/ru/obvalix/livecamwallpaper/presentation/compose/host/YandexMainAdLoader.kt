package ru.obvalix.livecamwallpaper.presentation.compose.host

import android.app.Activity
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import ru.obvalix.livecamwallpaper.domain.interactors.analytics.AdFailure
import ru.obvalix.livecamwallpaper.domain.interactors.analytics.AdLoadObservation
import ru.obvalix.livecamwallpaper.domain.interactors.analytics.AdvertisingMeasurement

/** Default Yandex interstitial ad unit. */
private const val YandexInterstitialAdUnitId = "YOUR_YANDEX_INTERSTITIAL_AD_UNIT_ID"

/**
 * Loader for the main interstitial ad backed by the Yandex Mobile Ads SDK.
 *
 * [load] opens an `interstitial`/`install_preview` load span in the optional [measurement], whose
 * terminal half the [Operation] records exactly once (`ready`, `failed` with a coarse [AdFailure],
 * or `cancelled`), and hands the ready ad to the shared [YandexMainAd] wrapper. [cancel] resolves
 * any in-flight span as `cancelled`.
 */
class YandexMainAdLoader(
    activity: Activity,
    private val measurement: AdvertisingMeasurement? = null,
    private val adUnitId: String = YandexInterstitialAdUnitId,
) : MainAdLoader {

    /** The latest load; it carries its own measurement so that it resolves exactly once. */
    private var operation: Operation? = null

    private val loader = InterstitialAdLoader(activity)

    override fun load(
        onLoaded: (MainAd) -> Unit,
        onFailed: () -> Unit,
    ) {
        // The load span is opened before the request, so a cancel() before any callback still
        // resolves it.
        val current = Operation(measurement?.loadStarted(format = "interstitial", placement = "install_preview"))
        // Replacing the field means cancel() resolves only the latest load; earlier loads keep
        // their own span through the captured `current`.
        operation = current
        try {
            loader.loadAd(
                AdRequest.Builder(adUnitId).build(),
                object : InterstitialAdLoadListener {
                    override fun onAdLoaded(ad: InterstitialAd) {
                        // Already resolved: detach any ad other than the one delivered.
                        if (current.terminal) {
                            // A late load after cancel or failure is not handed out. Its event
                            // listener is cleared unless it is the ad this operation already
                            // delivered.
                            if (current.delivered.get() !== ad) ad.setAdEventListener(null)
                            return
                        }
                        // Marked resolved before reporting, so a cancel() from inside onLoaded
                        // skips this operation instead of also recording `cancelled`.
                        current.terminal = true
                        current.delivered = WeakReference(ad)
                        // The span closes as `ready` before onLoaded runs, so the outcome is
                        // recorded even if the callback throws.
                        current.observation?.let { measurement?.loadFinished(it, outcome = "ready") }
                        onLoaded(YandexMainAd(ad))
                    }

                    override fun onAdFailedToLoad(error: AdRequestError) {
                        loadFailure(
                            current = current,
                            onFailed = onFailed,
                            adLoader = this@YandexMainAdLoader,
                            failure = classifyYandexLoadFailure(error.description),
                        )
                    }
                },
            )
        } catch (cancellation: CancellationException) {
            // Resolve the load as cancelled before passing the cancellation on.
            cancel()
            // cancel() has already marked the operation resolved, so any later SDK callback for it
            // is ignored.
            throw cancellation
        } catch (exception: Exception) {
            // A synchronous SDK error is reported as a failed load.
            loadFailure(
                current = current,
                onFailed = onFailed,
                adLoader = this@YandexMainAdLoader,
                failure = AdFailure.Sdk,
            )
        }
    }

    /**
     * Shared by the SDK error callback and a synchronous throw. Whichever arrives first wins, so
     * onFailed runs at most once per operation.
     */
    private fun loadFailure(
        current: Operation,
        onFailed: () -> Unit,
        adLoader: YandexMainAdLoader,
        failure: AdFailure,
    ) {
        if (current.terminal) return
        current.terminal = true
        current.observation?.let { adLoader.measurement?.loadFinished(it, outcome = "failed", failure = failure) }
        onFailed()
    }

    // Resolves a still-open load as cancelled and stops the SDK request. Repeated calls only
    // repeat cancelLoading(), since a resolved operation is skipped.
    override fun cancel() {
        operation?.takeUnless { it.terminal }?.apply {
            terminal = true
            observation?.let { measurement?.loadFinished(it, outcome = "cancelled", failure = AdFailure.Interrupted) }
        }
        // Runs on every call, including when no operation is open or the last one already
        // resolved.
        loader.cancelLoading()
    }

    /**
     * State of one interstitial load: its measurement observation, whether it has been resolved,
     * and the ad it delivered.
     */
    private class Operation(
        val observation: AdLoadObservation?,
        var terminal: Boolean = false,
        var delivered: WeakReference<InterstitialAd?> = WeakReference(null),
    )
}
