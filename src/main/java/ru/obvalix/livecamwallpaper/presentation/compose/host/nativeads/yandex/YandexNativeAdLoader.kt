/*
 * Starts one native ad load per call and hands the caller either a ready ad resource or a failure,
 * each at most once and on the main thread. load builds a Request, gives it a fresh engine from
 * the factory, and returns a cancellation handle bound to Request.cancel. success, failed and
 * cancel share the settled flag: whichever runs first reports the outcome to measurement, drops
 * the callbacks and activity, and stops the engine. Any later outcome is ignored, and a late ad
 * only has its event listener cleared.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.yandex

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.yandex.mobile.ads.nativeads.NativeAd
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import ru.obvalix.livecamwallpaper.domain.interactors.analytics.AdFailure
import ru.obvalix.livecamwallpaper.domain.interactors.analytics.AdLoadObservation
import ru.obvalix.livecamwallpaper.domain.interactors.analytics.AdvertisingMeasurement
import ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.NativeAdLoader
import ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.NativeAdResource
import ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.NativeLoadCancellation

class YandexNativeAdLoader(
    private val activity: Activity,
    private val engineFactory: () -> YandexNativeLoadEngine,
    private val measurement: AdvertisingMeasurement?,
) : NativeAdLoader {
    constructor(
        activity: Activity,
        engineFactory: () -> YandexNativeLoadEngine,
    ) : this(activity, engineFactory, null)

    /**
     * The lambda runs on every load call, so each load gets its own YandexNativeSdkEngine for the
     * same ad unit.
     */
    constructor(
        activity: Activity,
        adUnitId: String,
        measurement: AdvertisingMeasurement? = null,
    ) : this(activity, { YandexNativeSdkEngine(activity, adUnitId) }, measurement)

    override fun load(
        onLoaded: (NativeAdResource) -> Unit,
        onFailed: () -> Unit,
    ): NativeLoadCancellation {
        // Throws IllegalStateException off the main thread, because Request state is touched
        // without locking.
        checkMainThread()
        val request = Request(
            activity = activity,
            loaded = onLoaded,
            failure = onFailed,
            measurement = measurement,
            observation = measurement?.loadStarted("native", "home"),
        )
        // A CancellationException is rethrown after cancelling the request. Any other exception
        // from the factory or engine becomes a failed outcome, so onFailed runs and the caller
        // still gets a handle.
        return try {
            request.start(engineFactory())
            NativeLoadCancellation(request::cancel)
        } catch (e: CancellationException) {
            request.cancel()
            throw e
        } catch (_: Exception) {
            request.failed()
            NativeLoadCancellation(request::cancel)
        }
    }

    private class Request(
        private var activity: Activity?,
        private var loaded: ((NativeAdResource) -> Unit)?,
        private var failure: (() -> Unit)?,
        private val measurement: AdvertisingMeasurement?,
        private val observation: AdLoadObservation?,
    ) {
        private var engine: YandexNativeLoadEngine? = null
        private var settled = false
        private val main = Handler(Looper.getMainLooper())
        /**
         * Holds the ad already handed out, so a repeated success with the same object is ignored
         * rather than discarded. It is weak so the request does not keep the ad alive.
         */
        private var delivered = WeakReference<NativeAd>(null)

        fun start(engine: YandexNativeLoadEngine) {
            this.engine = engine
            engine.load(
                loaded = { ad -> onMain { success(ad) } },
                failed = { onMain { failed() } },
            )
        }

        private fun onMain(action: () -> Unit) {
            // Runs inline when already on the main thread, so an engine that answers synchronously
            // settles the request before start returns.
            if (Looper.myLooper() == Looper.getMainLooper()) action()
            else main.post(action)
        }

        private fun success(ad: NativeAd) {
            if (delivered.get() === ad) return
            val owner = activity
            // A success that arrives after another outcome, or after clearCallbacks, is not
            // delivered and only has its listener cleared.
            if (settled || owner == null) {
                discardNativeAdReference(ad)
                return
            }
            settled = true
            delivered = WeakReference(ad)
            val callback = loaded
            // Uses the local owner because clearCallbacks below sets activity to null.
            val resource = YandexNativeAdResource(owner, ad, measurement)
            observation?.let { measurement?.loadFinished(it, "ready") }
            clearCallbacks()
            stopEngine()
            // With no callback the resource is released at once, which clears the ad's listener.
            if (callback != null) callback(resource) else resource.release()
        }

        fun failed() {
            if (settled) return
            settled = true
            val callback = failure
            // Reads the engine's failure category before stopEngine sets engine to null. It falls
            // back to Sdk when there is no engine or no category.
            observation?.let {
                measurement?.loadFinished(it, "failed", engine?.failureCategory ?: AdFailure.Sdk)
            }
            clearCallbacks()
            stopEngine()
            callback?.invoke()
        }

        fun cancel() {
            checkMainThread()
            // Only an unsettled request reports cancelled, so cancelling after delivery or failure
            // just clears state again without a second report.
            if (!settled) observation?.let {
                measurement?.loadFinished(it, "cancelled", AdFailure.Interrupted)
            }
            settled = true
            clearCallbacks()
            stopEngine()
        }

        private fun clearCallbacks() {
            loaded = null
            failure = null
            activity = null
        }

        private fun stopEngine() {
            // Clears the field before calling cancel, so a repeated stop does nothing.
            // Non-cancellation errors from the engine are swallowed.
            val current = engine ?: return
            engine = null
            try {
                current.cancel()
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                Unit
            }
        }
    }
}
