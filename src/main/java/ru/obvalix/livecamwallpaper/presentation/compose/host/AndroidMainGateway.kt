/*
 * Connects the main screen's platform requests to Android: camera permission, interstitial ads,
 * live wallpaper launch, rating, app settings and wallpaper reset. One cached ad is loaded at
 * construction and reloaded after every show, failure or unavailable check. The shared `alive`
 * flag is set in init and cleared once by `close`, and it gates callbacks so results stop reaching
 * the caller after teardown. Installed-wallpaper reads and the prepared-ad flow run on one
 * main-thread coroutine scope, which `close` cancels. The prepared flow goes through the history
 * writer (prepare, handoff, then shown, noDisplay or interrupted) and reports at most one decision
 * per show.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host

import android.Manifest
import android.app.Activity
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.service.wallpaper.WallpaperService
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.obvalix.livecamwallpaper.BuildConfig
import ru.obvalix.livecamwallpaper.R
import ru.obvalix.livecamwallpaper.di.StoreConfig
import ru.obvalix.livecamwallpaper.domain.interactors.InterstitialHistoryWriter
import ru.obvalix.livecamwallpaper.domain.interactors.InterstitialPreparation
import ru.obvalix.livecamwallpaper.domain.interactors.analytics.AdFailure
import ru.obvalix.livecamwallpaper.domain.interactors.analytics.AdvertisingMeasurement
import ru.obvalix.livecamwallpaper.domain.interactors.analytics.MeasuredImpression
import ru.obvalix.livecamwallpaper.domain.models.AnalyticsValue
import ru.obvalix.livecamwallpaper.domain.models.PendingInterstitial
import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences.Mode
import ru.obvalix.livecamwallpaper.presentation.compose.contract.InstalledWallpaperState
import ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.NativeHomeHost
import ru.obvalix.livecamwallpaper.presentation.wallpapers.WallpaperMirrorService
import ru.obvalix.livecamwallpaper.presentation.wallpapers.WallpaperTransparentService

/**
 * Every platform action goes through an injected lambda or collaborator, and most have an
 * activity-backed default. Callers can therefore replace `startActivity`, the ad loader or the
 * preview access without touching the activity.
 */
class AndroidMainGateway(
    private val activity: Activity,
    private val cameraRequest: () -> Unit,
    private val detail: (Mode) -> Unit,
    private val privacy: (Boolean, String) -> Unit,
    private val startActivity: (Intent) -> Unit = activity::startActivity,
    private val message: (HostMessage) -> Unit = {},
    private val loader: MainAdLoader = createBuildMainAdLoader(activity),
    private val installedReader: InstalledWallpaperReader = AndroidInstalledWallpaperReader(activity),
    private val previewAccess: PreviewCameraAccess = ForegroundPreviewCameraAccess(activity),
    override val nativeHome: NativeHomeHost? = null,
    private val commercialHistory: InterstitialHistoryWriter? = null,
    private val privacyComplete: () -> Unit = {},
    private val measurement: AdvertisingMeasurement? = null,
) : MainPlatformGateway {
    // A `SupervisorJob` keeps one failing child from cancelling the others. `Main.immediate` runs
    // callbacks on the main thread without redispatching when the caller is already there.
    private val reads = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    // Holds the ready-to-show ad. It is cleared before each show so the same instance is never
    // shown twice.
    private var ad: MainAd? = null
    private var loading = false
    private var alive = false
    // Non-null while a prepared show is in progress. A second `showPreparedAd` call during this
    // time returns without any callback.
    private var preparingAd: MainAd? = null
    private var pendingCommercial: PendingInterstitial? = null
    // Set by `showPreparedAd` so that `close` can report `Interrupted` before the coroutine scope
    // is cancelled.
    internal var interruptAd: (() -> Unit)? = null

    init {
        alive = true
        loadAd()
    }

    // Starts at most one load at a time, and only when no ad is cached and the gateway is open.
    private fun loadAd() {
        if (!alive || loading || ad != null) {
            return
        }
        loading = true
        try {
            loader.load(
                { loaded ->
                    loading = false
                    // A load that finishes after `close` is dropped, so a closed gateway never
                    // keeps an ad.
                    if (alive) {
                        ad = loaded
                    }
                },
                {
                    loading = false
                },
            )
        } catch (e: Exception) {
            // A loader that throws synchronously must still clear `loading`, or every later
            // `loadAd` call would be skipped.
            loading = false
        }
    }

    override fun readInstalledWallpaper(onResult: (InstalledWallpaperState) -> Unit) {
        if (!alive) return
        // The read runs on the IO dispatcher, and the result returns on the main scope.
        reads.launch {
            val state = try {
                withContext(Dispatchers.IO) { installedReader.read() }
            } catch (cause: CancellationException) {
                throw cause
            } catch (e: Exception) {
                InstalledWallpaperState.Unknown
            }
            if (alive) {
                onResult(state)
            }
        }
    }

    override fun cameraGranted(): Boolean =
        ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED

    override fun cameraRationale(): Boolean =
        activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)

    override fun requestCamera() {
        cameraRequest()
    }

    override fun openDetail(mode: Mode) {
        detail(mode)
    }

    override fun showPrivacy(isAccepted: Boolean, url: String) {
        privacy(isAccepted, url)
    }

    override fun completePrivacy() {
        privacyComplete()
    }

    // Without a cached ad, this starts a load and finishes at once, so the caller goes on without
    // an ad.
    override fun showAd(onShown: () -> Unit, onFinished: () -> Unit) {
        if (!alive) {
            return
        }
        val current = ad
        if (current == null) {
            loadAd()
            onFinished()
            return
        }
        var completed = false
        // Guarded by `completed` because failure, dismissal and a throwing `show` can each arrive.
        // `onFinished` fires only once, and the next ad load starts only once.
        fun finishAd() {
            if (!alive || completed) return
            completed = true
            current.setListener(null)
            ad = null
            loadAd()
            onFinished()
        }
        current.setListener(object : MainAdListener {
            override fun onAdShown() {
                if (alive && !completed) {
                    onShown()
                }
            }

            override fun onAdFailedToShow() = finishAd()

            override fun onAdDismissed() = finishAd()
        })
        try {
            current.show(activity)
        } catch (e: Exception) {
            finishAd()
        }
    }

    // Delegates with a no-op decision callback.
    override fun showPreparedAd(
        operation: String,
        mode: Mode,
        onShown: () -> Unit,
        onFinished: () -> Unit,
    ) = showPreparedAd(operation, mode, onShown, onFinished) {}

    override fun showPreparedAd(
        operation: String,
        mode: Mode,
        onShown: () -> Unit,
        onFinished: () -> Unit,
        onDecision: (GatewayAdDecision) -> Unit,
    ) {
        // Without a history writer, the flow falls back to the plain `showAd` path and reports
        // `LocalDebug`.
        val history = commercialHistory ?: run {
            onDecision(GatewayAdDecision.LocalDebug)
            showAd(onShown, onFinished)
            return
        }
        if (!alive || preparingAd != null) {
            return
        }
        val current = ad ?: run {
            onDecision(GatewayAdDecision.Unavailable)
            loadAd()
            onFinished()
            return
        }
        // Both the interrupt hook and the listener can report. `decided` keeps the first decision
        // and ignores later ones.
        var decided = false
        fun decide(decision: GatewayAdDecision) {
            if (decided) return
            decided = true
            onDecision(decision)
        }
        interruptAd = { decide(GatewayAdDecision.Interrupted) }
        // The gateway takes ownership of the ad at this point. A failure below still ends in
        // `loadAd`, which fetches a replacement.
        ad = null
        preparingAd = current
        val commercial = PendingInterstitial(operation, mode)
        pendingCommercial = commercial
        reads.launch {
            // Runs in the scope that `close` cancels. If the gateway closed during preparation but
            // the coroutine still reached here, the commercial is marked interrupted instead of
            // shown.
            val preparation = history.prepare(commercial)
            if (!alive) {
                history.interrupted(commercial)
                return@launch
            }
            // The interstitial may only be shown over a live activity that is in the foreground.
            val resumed = !activity.isFinishing && !activity.isDestroyed &&
                ((activity as? LifecycleOwner)
                    ?.lifecycle
                    ?.currentState
                    ?.isAtLeast(Lifecycle.State.RESUMED) ?: true)
            // `handoff` is evaluated only when preparation is `Ready` and the activity is resumed.
            // For example, `Ready` with a paused activity yields `Interrupted`, and `Ready` with a
            // resumed activity but a failed handoff yields `Pending`. Both cases record
            // `noDisplay`.
            if (preparation != InterstitialPreparation.Ready || !resumed || !history.handoff(commercial)) {
                decide(
                    when (preparation) {
                        InterstitialPreparation.Pending -> GatewayAdDecision.Pending
                        InterstitialPreparation.Timeout -> GatewayAdDecision.RegistrationTimeout
                        InterstitialPreparation.Failed -> GatewayAdDecision.RegistrationFailure
                        InterstitialPreparation.Ready -> if (!resumed) {
                            GatewayAdDecision.Interrupted
                        } else {
                            GatewayAdDecision.Pending
                        }
                    },
                )
                // Only a `Ready` preparation is marked `noDisplay`. The other outcomes have
                // nothing to close in the history.
                if (preparation == InterstitialPreparation.Ready) {
                    history.noDisplay(commercial)
                }
                preparingAd = null
                pendingCommercial = null
                interruptAd = null
                runCatching {
                    current.setListener(null)
                }
                loadAd()
                onFinished()
                return@launch
            }
            // These locals belong to this single show and are captured by `emit`, `finish` and the
            // listener below.
            var completed = false
            var shown = false
            val context = measurement?.capture()
            var openedAt: Long? = null
            val presentation = measurement?.present("interstitial", "install_preview", operation, mode)
            // Skips the event entirely when `capture` gave no context. The base parameters
            // identify the format, placement, operation and mode, and `extra` is merged over them.
            fun emit(
                event: String,
                extra: Map<String, AnalyticsValue> = emptyMap(),
            ) {
                val current = context ?: return
                measurement?.event(
                    event,
                    mapOf(
                        "ad_format" to AnalyticsValue.Text("interstitial"),
                        "placement" to AnalyticsValue.Text("install_preview"),
                        "operation_id" to AnalyticsValue.Text(operation),
                        "mode" to AnalyticsValue.Text(mode.name),
                    ) + extra,
                    current,
                )
            }
            // Runs once per show. The decision is `Eligible` if the ad appeared, `DisplayFailed`
            // if it could not be displayed, and `Pending` otherwise.
            fun finish(displayFailed: Boolean = false, closed: Boolean = false) {
                if (completed) return
                completed = true
                decide(
                    when {
                        shown -> GatewayAdDecision.Eligible
                        displayFailed -> GatewayAdDecision.DisplayFailed
                        else -> GatewayAdDecision.Pending
                    },
                )
                // An ad that was never shown is closed in the history. A display failure records
                // `noDisplay` and abandons the measurement presentation. Any other path records
                // `interrupted`.
                if (!shown) {
                    if (displayFailed) history.noDisplay(commercial) else history.interrupted(commercial)
                    if (displayFailed) {
                        measurement?.abandon(presentation)
                    }
                }
                if (closed) {
                    val started = openedAt
                    emit(
                        "interstitial_closed",
                        if (started == null) {
                            emptyMap()
                        } else {
                            // The duration is the elapsed time since `onAdShown`, floored at zero.
                            // For example, `openedAt` 1000 and `elapsedNow` 4500 give 3500 ms. If
                            // measurement is null, `openedAt` was never set, so the empty map is
                            // sent.
                            mapOf(
                                "display_duration_ms" to AnalyticsValue.Integer(
                                    ((measurement?.elapsedNow() ?: started) - started).coerceAtLeast(0),
                                ),
                            )
                        },
                    )
                }
                runCatching { current.setListener(null) }
                preparingAd = null
                pendingCommercial = null
                interruptAd = null
                // After `close`, no new load starts and `onFinished` is not called.
                if (alive) {
                    loadAd()
                    onFinished()
                }
            }
            val listener = object : MainAdListener {
                override fun onAdShown() {
                    // `history.shown` is recorded on every callback. The `shown` guard only stops
                    // the decision, the event and `onShown` from repeating.
                    history.shown(commercial)
                    if (shown) return
                    shown = true
                    openedAt = measurement?.elapsedNow()
                    decide(GatewayAdDecision.Eligible)
                    emit("interstitial_shown")
                    if (alive && !completed) {
                        onShown()
                    }
                }

                override fun onAdImpression(impression: MeasuredImpression) {
                    measurement?.impression(presentation, impression)
                }

                override fun onAdFailedToShow() = finish(
                    displayFailed = true,
                    closed = false,
                )

                override fun onAdDismissed() = finish(closed = true)
            }
            // Distinguishes the failure point. If `setListener` throws, the result is
            // `DisplayFailed` with `noDisplay`. If `show` throws after the listener is attached,
            // the result is `Pending` with `interrupted`.
            var listenerApplied = false
            try {
                current.setListener(listener)
                listenerApplied = true
                current.show(activity)
            } catch (cause: CancellationException) {
                history.interrupted(commercial)
                throw cause
            } catch (e: Exception) {
                finish(displayFailed = !listenerApplied)
            }
        }
    }

    override fun prepareWallpaperPreview(onReady: (Boolean) -> Unit) {
        previewAccess.prepare(onReady)
    }

    override fun launchWallpaper(mode: Mode): WallpaperLaunchResult =
        launchWallpaperOutcome(mode).result

    // First tries the direct live wallpaper change screen for the mode's service, then falls back
    // to the system chooser. The outcome records which stage failed and why.
    override fun launchWallpaperOutcome(mode: Mode): WallpaperLaunchOutcome {
        val service = if (mode == Mode.Mirror) {
            WallpaperMirrorService::class.java
        } else {
            WallpaperTransparentService::class.java
        }
        val outcome = try {
            launchWallpaperIntent(service, WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
            WallpaperLaunchOutcome(WallpaperLaunchResult.Primary)
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Exception) {
            try {
                launchWallpaperIntent(service, WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER)
                WallpaperLaunchOutcome(
                    WallpaperLaunchResult.Fallback,
                    WallpaperFailureStage.Primary,
                    launchFailureCategory(cause),
                )
            } catch (fallback: CancellationException) {
                throw fallback
            } catch (fallback: Exception) {
                WallpaperLaunchOutcome(
                    WallpaperLaunchResult.Failed,
                    WallpaperFailureStage.Fallback,
                    launchFailureCategory(fallback),
                )
            }
        }
        // Preview camera access is released when neither intent launched, and is marked launched
        // otherwise.
        if (outcome.result == WallpaperLaunchResult.Failed) {
            previewAccess.cancel()
        } else {
            previewAccess.launched()
        }
        return outcome
    }

    private fun launchWallpaperIntent(service: Class<out WallpaperService>, action: String) {
        startActivity(
            Intent(action).putExtra(
                WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                ComponentName(activity, service),
            ),
        )
    }

    // Maps launch exceptions onto the shared failure categories: a security denial, no matching
    // activity, or anything else.
    private fun launchFailureCategory(cause: Throwable): AdFailure = when (cause) {
        is SecurityException -> AdFailure.Security
        is ActivityNotFoundException -> AdFailure.Unavailable
        else -> AdFailure.Unknown
    }

    // A non-empty message is copied to the clipboard with a toast so the user can paste it into
    // the review.
    override fun openRatingStore(message: String) {
        if (message.isNotEmpty()) {
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(
                ClipData.newPlainText(
                    activity.getString(R.string.clipboard_title_rating),
                    message,
                ),
            )
            Toast.makeText(activity, R.string.comment_copy_to_clipboard, Toast.LENGTH_LONG).show()
        }
        // Builds configured for RuStore open its catalog page first. If no app handles that link,
        // this falls through to the Google Play links.
        if (BuildConfig.STORE == StoreConfig.Rustore) {
            try {
                openStoreUrl("https://www.rustore.ru/catalog/app/${activity.packageName}")
                return
            } catch (e: ActivityNotFoundException) {
                // fallback Google Play
            }
        }
        try {
            openStoreUrl("market://details?id=${activity.packageName}")
        } catch (e: ActivityNotFoundException) {
            openStoreUrl("https://play.google.com/store/apps/details?id=${activity.packageName}")
        }
    }

    private fun openStoreUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun clearWallpaper() {
        // Throws `IllegalStateException` below API 28, before `WallpaperManager` is touched.
        check(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            "Системный сброс обоев недоступен до API28"
        }
        WallpaperManager.getInstance(activity.applicationContext).clearWallpaper()
    }

    override fun showMessage(message: HostMessage) {
        this.message(message)
    }

    override fun openSettings() {
        startActivity(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.packageName, null),
            ),
        )
    }

    override fun finish() {
        activity.finish()
    }

    // Safe to call more than once, since only the first call runs. Clearing `alive` first makes
    // every pending callback a no-op. The interrupt hook reports before the scope is cancelled,
    // and the pending commercial is marked interrupted so the history does not stay open.
    override fun close() {
        if (!alive) {
            return
        }
        alive = false
        interruptAd?.invoke()
        interruptAd = null
        nativeHome?.close()
        pendingCommercial?.let { commercialHistory?.interrupted(it) }
        pendingCommercial = null
        runCatching { preparingAd?.setListener(null) }
        preparingAd = null
        reads.cancel()
        previewAccess.close()
        val current = ad
        ad = null
        // Cancelling the loader and detaching the cached ad's listener are wrapped so that a
        // throwing collaborator cannot abort teardown.
        runCatching { loader.cancel() }
        runCatching { current?.setListener(null) }
    }
}
