/*
 * Runs the main host screen: it turns Kotea store news and UI callbacks into a queue of one-shot
 * HostEffect actions that the UI reads from effects and removes with consume. It tracks several
 * multi-step flows: a camera permission check before opening a wallpaper's detail, the privacy
 * dialog and a short wait for native ad preparation after consent, a wallpaper installation that
 * moves through the Stage values, rating submission, wallpaper clearing, and reading which
 * wallpaper is installed. Clearing and installed reads go through one attached gateway, and each
 * reply is matched by gateway id and request or operation id. State that must survive process
 * recreation is kept under the companion's SavedStateHandle keys. Once cancelPendingActions sets
 * closed, emit drops new actions and most entry points return early.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import ru.obvalix.livecamwallpaper.domain.interactors.NativePositionInteractor
import ru.obvalix.livecamwallpaper.domain.interactors.PreferencesInteractor
import ru.obvalix.livecamwallpaper.domain.interactors.PrivacyInteractor
import ru.obvalix.livecamwallpaper.domain.interactors.analytics.AdFailure
import ru.obvalix.livecamwallpaper.domain.interactors.analytics.AdTelemetryContext
import ru.obvalix.livecamwallpaper.domain.interactors.analytics.AdvertisingMeasurement
import ru.obvalix.livecamwallpaper.domain.interactors.analytics.MainScreenAnalyticsInteractor
import ru.obvalix.livecamwallpaper.domain.interactors.analytics.RatingAnalyticsInteractor
import ru.obvalix.livecamwallpaper.domain.models.AnalyticsValue
import ru.obvalix.livecamwallpaper.domain.models.AppAnalytics
import ru.obvalix.livecamwallpaper.domain.models.InterstitialDecision
import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeConsent
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeEligibility
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeEntryAssignment
import ru.obvalix.livecamwallpaper.domain.nativeads.NativePreparation
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeRuntimeGate
import ru.obvalix.livecamwallpaper.presentation.compose.contract.InstalledWallpaperState
import ru.obvalix.livecamwallpaper.presentation.compose.contract.WallpaperTarget
import ru.obvalix.livecamwallpaper.presentation.kotea.main_screen.MainScreenEvent
import ru.obvalix.livecamwallpaper.presentation.kotea.main_screen.MainScreenNews
import ru.obvalix.livecamwallpaper.presentation.kotea.main_screen.MainScreenState
import ru.obvalix.livecamwallpaper.presentation.kotea.main_screen.MainScreenUiEvent
import ru.tinkoff.kotea.core.Store

/**
 * The optional collaborators may be null, and every call on them uses a safe call, so a null
 * measurement turns telemetry into a no-op. elapsedMs defaults to a monotonic millisecond clock
 * built from nanoTime.
 */
class MainHostViewModel(
    internal val saved: SavedStateHandle,
    private val store: Store<MainScreenState, MainScreenEvent, MainScreenNews>,
    internal val privacy: PrivacyInteractor,
    private val preferences: PreferencesInteractor,
    private val rating: RatingAnalyticsInteractor,
    private val analytics: MainScreenAnalyticsInteractor,
    private val androidVersion: Int,
    private val appVersion: Int,
    nativePosition: NativePositionInteractor? = null,
    internal val measurement: AdvertisingMeasurement? = null,
    internal val elapsedMs: () -> Long = { System.nanoTime() / 1_000_000 },
    runtimeGate: NativeRuntimeGate? = null,
) : ViewModel() {
    // Set only by cancelPendingActions and never reset, so closing is one-way.
    internal var closed = false
    // Starts false, so no installed-wallpaper read and no privacy wait timer can run until
    // onHostResumed has been called.
    private var resumed = false
    // Without a runtime gate this is a constant false flow, so the native runtime is never
    // reported as disabled.
    private val _nativeRuntimeDisabled = runtimeGate?.disabled ?: MutableStateFlow(false).asStateFlow()
    val nativeRuntimeDisabled: StateFlow<Boolean> = _nativeRuntimeDisabled
    // Effects are appended in emit order and stay queued until consume removes them by id, so an
    // action survives until the UI has handled it.
    internal val pending = MutableStateFlow<List<HostEffect>>(emptyList())
    val effects: StateFlow<List<HostEffect>> = pending.asStateFlow()
    // Restores an in-flight camera request; a name that matches no Mode gives null, and init then
    // drops the stale key.
    private var checkingCamera = saved.get<String>(CAMERA_MODE)
        ?.let { name -> WallpaperPreferences.Mode.entries.firstOrNull { it.name == name } }

    // True from privacyResult until completePrivacyWait. While it is set, showPrivacy,
    // privacyResult and restorePrivacyIfMissing return early, and consent values loaded from
    // storage are not dispatched to the store.
    internal var privacySaving = false
    // Set when the user declines in privacyResult; nothing in this class resets it.
    internal var consentBlocked = false
    internal val mutablePrivacyPhase = MutableStateFlow<PrivacyAcceptancePhase>(PrivacyAcceptancePhase.Idle)
    private var privacyWait: Job? = null
    internal var acceptanceContext: AdTelemetryContext? = null
    // When this is null, beginPrivacyWait starts its one-second window at the current time, and
    // the completion event reports a wait of zero.
    internal var acceptanceSavedAt: Long? = null
    // Start time for the native_ready_after_consent measurement. It is read at most once, and
    // pausing, leaving home, or a Failed or Disabled preparation clears it so no stale interval is
    // logged.
    internal var nativeReadyObservation: Long? = null
    val privacyPhase: StateFlow<PrivacyAcceptancePhase> = mutablePrivacyPhase.asStateFlow()
    // Starts as Disabled, so a privacy wait that begins before any preparation update ends at once
    // with reason "disabled".
    private var nativePreparation: NativePreparation = NativePreparation.Disabled
    internal var nativeEligibility: NativeEligibility = NativeEligibility.Disabled
    internal var persistedConsent: NativeConsent = NativeConsent.Unknown
    internal val _nativeConsent = MutableStateFlow(NativeConsent.Unknown)
    val nativeConsent: StateFlow<NativeConsent> = _nativeConsent.asStateFlow()
    // The lambda reads the current consent on each call, so the coordinator always sees the latest
    // value rather than a snapshot.
    private val homePosition = HomePositionCoordinator(saved, viewModelScope, nativePosition) {
        _nativeConsent.value == NativeConsent.Accepted
    }
    val nativeEntry: StateFlow<NativeEntryAssignment?> = homePosition.entry

    // Seeded from the saved id, so a rating sent before process recreation is not sent again. Only
    // the most recent id is persisted.
    private val ratingIds: MutableSet<String> = buildSet {
        saved.get<String>(RATING_ID)?.let(::add)
    }.toMutableSet()
    // Works like ratingIds, so a repeated clear request with the same id is ignored after
    // recreation.
    private val clearIds: MutableSet<String> = buildSet {
        saved.get<String>(CLEAR_ID)?.let(::add)
    }.toMutableSet()

    // A CLEAR_PENDING value that survived recreation means a clear was running when the process
    // went away, so the state starts as Interrupted and init reports the failure.
    private val _clearState = MutableStateFlow<ClearOperationState>(
        saved.get<String>(CLEAR_PENDING)
            ?.let(ClearOperationState::Interrupted)
            ?: ClearOperationState.Idle,
    )
    val clearState: StateFlow<ClearOperationState> = _clearState.asStateFlow()

    private val _installedWallpaper = MutableStateFlow<InstalledWallpaperState>(InstalledWallpaperState.Unknown)
    val installedWallpaper: StateFlow<InstalledWallpaperState> = _installedWallpaper.asStateFlow()

    // Only one gateway is attached at a time, and every gateway callback is checked against this
    // id.
    private var gatewayId: String? = null
    // The gateway that accepted the running clear through clearStarted; clearCompleted and
    // detachGateway compare against it.
    private var runningClearGateway: String? = null
    // Id of the one outstanding ReadInstalled request. installedStarted becomes true once the
    // gateway acknowledges it through installedReadStarted.
    private var installedRequest: String? = null
    private var installedStarted = false

    // The installation in progress. While it is non-null, install refuses to start another.
    private var installation: Installation? = null
    private val _installingMode = MutableStateFlow<WallpaperPreferences.Mode?>(null)
    val installingMode: StateFlow<WallpaperPreferences.Mode?> = _installingMode.asStateFlow()
    // An installation whose preview the user left and returned from. The next completed installed
    // read logs its outcome.
    private var pendingPreviewReturn: Installation? = null

    // Every change goes through here so installingMode always mirrors installation.
    private fun setInstallation(value: Installation?) {
        installation = value
        _installingMode.value = value?.mode
    }

    init {
        // A privacy wait is not resumed after recreation. The dialog is marked hidden, the saved
        // wait keys are dropped, and privacy completes at once.
        if (saved.get<Boolean>(PRIVACY_WAIT_ACTIVE) == true) {
            saved[PRIVACY_VISIBLE] = false
            saved.remove<Boolean>(PRIVACY_WAIT_ACTIVE)
            saved.remove<Long>(PRIVACY_WAIT_DEADLINE)
            mutablePrivacyPhase.value = PrivacyAcceptancePhase.Complete
            emit(HostAction.CompletePrivacy)
        }
        // Clears the persisted marker so the interrupted clear is reported once, then shows the
        // failure message.
        if (_clearState.value is ClearOperationState.Interrupted) {
            saved.remove<String>(CLEAR_PENDING)
            actionFailed()
        }
        if (checkingCamera == null) {
            saved.remove<String>(CAMERA_MODE)
        }
        viewModelScope.launch {
            nativeEntry.collect(AttributionCollector(this@MainHostViewModel))
        }
        viewModelScope.launch {
            // The stored choice sets the native and measurement consent; an unreadable store
            // leaves both unknown and asks for the privacy dialog.
            val consent = ConsentCollector(this@MainHostViewModel)
            // onEach passes each stored value to the consent collector before the store sees it.
            // After an error the flow ends with false, so the store treats privacy as not
            // accepted.
            privacy.isPrivacyPoliceAccept()
                .onEach(consent::emit)
                .catch { error ->
                    ConsentErrorHandler(this@MainHostViewModel).handle(error)
                    emit(false)
                }
                .collect { isAccepted ->
                    if (!privacySaving) {
                        store.dispatch(MainScreenEvent.OnPrivacyLoaded(isAccepted))
                    }
                }
        }
        viewModelScope.launch {
            // All news is dropped after closed. The store is launched after this collector is set
            // up.
            store.news.collect { news ->
                if (!closed) when (news) {
                    is MainScreenNews.OpenWallpaper -> openDetail(news.mode)
                    is MainScreenNews.ShowPrivacyPolice -> showPrivacy(news.isAccepted)
                    is MainScreenNews.InstallWallpaper -> {
                        // Only the current installation with the same mode and still in Cooldown
                        // reacts. Moving it to Ad below makes repeated or stray InstallWallpaper
                        // news a no-op.
                        val operation = installation
                        if (operation != null && operation.mode == news.mode && operation.stage == Stage.Cooldown) {
                            operation.withAds = news.withAds
                            operation.decision = news.decision
                            // Takes the telemetry context after restoring native participation, so
                            // the context reflects the restored state.
                            news.decision?.attempt?.nativeParticipation?.let { measurement?.restoreParticipation(it) }
                            operation.telemetryContext = measurement?.acceptedContext()
                            analytics.logInstallWallpaperClick(news.mode, news.withAds, analyticsParameters(operation))
                            operation.stage = Stage.Ad
                            // Without ads the decision is logged here, with "local_debug" as the
                            // reason when there is no decision. With ads, the gateway reports the
                            // decision through adDecision.
                            if (!news.withAds) logAdDecision(operation, news.decision?.reason?.value ?: "local_debug")
                            if (news.withAds) {
                                emit(HostAction.ShowAd(operation.id, operation.mode))
                            } else {
                                // With no ad to show, the flow skips straight to Launching.
                                adFinished(operation.id)
                            }
                        }
                    }
                }
            }
        }
        // The store runs on the Default dispatcher and is cancelled together with viewModelScope.
        store.launchIn(viewModelScope + Dispatchers.Default)
    }

    fun updateHomePresentation(home: Boolean, foreground: Boolean, covered: Boolean) {
        homePosition.update(home, foreground, covered)
        // A native-ready interval is only measured while the home screen is shown.
        if (!home) nativeReadyObservation = null
    }

    fun logLaunch() = analytics.logAppLaunch()

    internal fun emit(action: HostAction) {
        if (!closed) pending.value = pending.value + HostEffect(action)
    }

    // Returns false for an unknown id or one already consumed, so the caller can tell a duplicate
    // delivery apart.
    fun consume(id: String): Boolean {
        if (pending.value.none { it.id == id }) return false
        pending.value = pending.value.filterNot { it.id == id }
        return true
    }

    fun openDetail(mode: WallpaperPreferences.Mode) {
        // Allows one camera check at a time and none while an OpenDetail effect is still queued,
        // which prevents opening the detail twice.
        if (closed || checkingCamera != null || pending.value.any { it.action is HostAction.OpenDetail }) return
        checkingCamera = mode
        emit(HostAction.CheckCamera(mode))
    }

    // The call is ignored if a system permission request is already pending, which is marked by a
    // saved CAMERA_MODE. A grant opens the detail, a rationale leads to the settings message, and
    // otherwise the mode is persisted before RequestCamera so permissionResult can recover it
    // after recreation.
    fun cameraChecked(mode: WallpaperPreferences.Mode, granted: Boolean, rationale: Boolean) {
        if (closed || checkingCamera != mode || saved.get<String>(CAMERA_MODE) != null) return
        if (granted) {
            checkingCamera = null
            emit(HostAction.OpenDetail(mode))
            return
        }
        if (rationale) {
            checkingCamera = null
            emit(HostAction.Message(HostMessage.PermissionSettings))
            return
        }
        saved[CAMERA_MODE] = mode.name
        emit(HostAction.RequestCamera)
    }

    fun permissionResult(granted: Boolean) {
        // The local val shadows the saved property. The call does nothing unless a request was
        // recorded by cameraChecked.
        val saved = saved.remove<String>(CAMERA_MODE) ?: return
        checkingCamera = null
        // checkingCamera is already cleared here, so an unknown saved name ends the flow silently.
        val mode = WallpaperPreferences.Mode.entries.firstOrNull { it.name == saved } ?: return
        emit(if (granted) HostAction.OpenDetail(mode) else HostAction.Message(HostMessage.PermissionDenied))
    }

    // Installation flow: Cooldown, then store news InstallWallpaper moves it to Ad, then
    // adFinished moves it to Launching, then wallpaperLaunched moves it to AwaitingReturn. After
    // that, pausing marks leftHost and resuming hands the operation to pendingPreviewReturn.
    fun install(mode: WallpaperPreferences.Mode) {
        if (closed || installation != null) return
        // A preview return still waiting from an earlier installation is logged as interrupted
        // before it is replaced.
        pendingPreviewReturn?.let { observePreviewReturn(it, InstalledWallpaperState.Unknown, interrupted = true) }
        pendingPreviewReturn = null
        val operation = Installation(
            id = UUID.randomUUID().toString(),
            mode = mode,
            before = installedWallpaper.value,
        )
        setInstallation(operation)
        store.dispatch(MainScreenUiEvent.OnInstallWallpaperClick(mode))
    }

    fun adShown(id: String) {
        val operation = installation ?: return
        // shown limits the OnAdsShowed dispatch to one per installation.
        if (operation.id != id || operation.stage != Stage.Ad || operation.shown || closed) return
        operation.shown = true
        store.dispatch(MainScreenUiEvent.OnAdsShowed(operation.mode))
    }

    fun adDecision(id: String, result: GatewayAdDecision) {
        // Only the current installation is logged, and logAdDecision keeps only the first decision
        // for it.
        installation?.takeIf { it.id == id }?.let { logAdDecision(it, result.value) }
    }

    // Returns an empty map unless the operation has a telemetry context that measurement still
    // treats as current. A null decision adds history_source "local_debug" and traffic_type
    // "local"; a decision without an attempt history source gives "unavailable".
    private fun analyticsParameters(operation: Installation): Map<String, AnalyticsValue> {
        val context = operation.telemetryContext ?: return emptyMap()
        if (measurement?.isCurrent(context) != true) return emptyMap()
        return context.parameters + buildMap {
            put("operation_id", AnalyticsValue.Text(operation.id))
            put("history_source", AnalyticsValue.Text(operation.decision?.attempt?.historySource?.value ?: if (operation.decision == null) "local_debug" else "unavailable"))
            operation.decision?.attempt?.observedIndex?.let { put("observed_attempt_index", AnalyticsValue.Integer(it)) }
            if (operation.decision == null) put("traffic_type", AnalyticsValue.Text("local"))
        }
    }

    private fun logAdDecision(operation: Installation, reason: String) {
        // The flag is set before the context check, so each operation gets at most one logging
        // attempt.
        if (operation.decisionLogged) return
        operation.decisionLogged = true
        val context = operation.telemetryContext ?: return
        measurement?.event("interstitial_decision", analyticsParameters(operation) + buildMap {
            put("reason", AnalyticsValue.Text(reason))
            put("mode", AnalyticsValue.Text(operation.mode.name))
            put("ad_format", AnalyticsValue.Text("interstitial"))
            put("placement", AnalyticsValue.Text("install_preview"))
            // Maps known failure reasons to a stage and category. For example
            // "registration_timeout" adds failure_stage "registration" and error_category
            // "timeout", while "display_failed" adds "ad_show" and "sdk". Other reasons add
            // neither key.
            val failure = when (reason) {
                "display_failed" -> "ad_show" to "sdk"
                "history_failure" -> "history" to "storage"
                "registration_failure" -> "registration" to "storage"
                "registration_timeout" -> "registration" to "timeout"
                "owner_interrupted" -> "ad_show" to "interrupted"
                else -> null
            }
            if (failure != null) {
                put("failure_stage", AnalyticsValue.Text(failure.first))
                put("error_category", AnalyticsValue.Text(failure.second))
            }
        }, context)
    }

    fun adFinished(id: String) {
        val operation = installation ?: return
        // Only the matching operation in Ad advances. This is also the path used directly when no
        // ad is shown.
        if (operation.id != id || operation.stage != Stage.Ad || closed) return
        operation.stage = Stage.Launching
        emit(HostAction.Install(id, operation.mode))
    }

    fun adInterrupted() {
        // An interrupted ad is treated as finished, so the installation still goes on.
        installation?.takeIf { it.stage == Stage.Ad }?.let { adFinished(it.id) }
    }

    fun wallpaperLaunched(
        id: String,
        result: WallpaperLaunchResult,
        failureStage: WallpaperFailureStage? = null,
        failure: AdFailure? = null,
    ) {
        val operation = installation ?: return
        if (operation.id != id || operation.stage != Stage.Launching || closed) return
        // Extra keys are added only when base parameters exist. For example, Fallback adds
        // launch_path "fallback", and Failed with a null failure adds error_category "unknown" and
        // no launch_path.
        val parameters = analyticsParameters(operation).let { base ->
            if (base.isEmpty()) emptyMap() else base + buildMap {
                if (result != WallpaperLaunchResult.Failed) {
                    put("launch_path", AnalyticsValue.Text(if (result == WallpaperLaunchResult.Primary) "primary" else "fallback"))
                }
                failureStage?.let { put("failure_stage", AnalyticsValue.Text(it.value)) }
                if (failure != null || result == WallpaperLaunchResult.Failed) {
                    put("error_category", AnalyticsValue.Text(failure?.value ?: "unknown"))
                }
            }
        }
        when (result) {
            WallpaperLaunchResult.Primary -> analytics.logIntentChangeWallpaperSuccess(operation.mode, operation.withAds, parameters)
            WallpaperLaunchResult.Fallback -> analytics.logIntentPickerWallpaperSuccess(operation.mode, operation.withAds, parameters)
            WallpaperLaunchResult.Failed -> {
                analytics.logInstallWallpaperError(operation.mode, operation.withAds, parameters)
                // Clearing the installation lets the user start a new one after the failure
                // message.
                setInstallation(null)
                emit(HostAction.Message(HostMessage.InstallFailed))
                return
            }
        }
        // Successful launches wait for the user to come back from the system preview.
        operation.stage = Stage.AwaitingReturn
    }

    fun onHostPaused() {
        // leftHost is only marked for an installation awaiting return. The privacy wait ends as
        // "interrupted", and the installed read is invalidated because the wallpaper may change
        // while the host is away.
        installation?.takeIf { it.stage == Stage.AwaitingReturn }?.leftHost = true
        resumed = false
        if (mutablePrivacyPhase.value == PrivacyAcceptancePhase.Waiting) completePrivacyWait("interrupted")
        nativeReadyObservation = null
        invalidateInstalledRead()
    }

    fun wallpaperLaunchInterrupted(id: String) {
        val operation = installation ?: return
        // Only a launch still in progress is dropped. Later stages keep their operation.
        if (operation.id == id && operation.stage == Stage.Launching) setInstallation(null)
    }

    fun onHostResumed() {
        // An installation whose preview was left becomes the pending preview return, and the read
        // started by refreshInstalledWallpaper below completes it. Any older pending return is
        // logged as interrupted first.
        if (installation?.leftHost == true) {
            pendingPreviewReturn?.let { observePreviewReturn(it, InstalledWallpaperState.Unknown, interrupted = true) }
            pendingPreviewReturn = installation
            setInstallation(null)
        }
        resumed = true
        refreshInstalledWallpaper()
    }

    fun showPrivacy(isAccepted: Boolean, language: String = Locale.getDefault().language) {
        if (closed || privacySaving) return
        // A visible dialog is kept unless it is optional and this call asks for one with
        // isAccepted false. For example, visible optional plus isAccepted false reopens it as
        // required, while visible required always returns.
        if (saved.get<Boolean>(PRIVACY_VISIBLE) == true &&
            (saved.get<Boolean>(PRIVACY_REQUIRED) == true || isAccepted)
        ) return
        mutablePrivacyPhase.value = PrivacyAcceptancePhase.Idle
        saved[PRIVACY_VISIBLE] = true
        saved[PRIVACY_REQUIRED] = !isAccepted
        // Any language other than "ru" gets the English page.
        val suffix = if (language == "ru") "ru" else "en"
        emit(HostAction.Privacy(isAccepted, "https://wallpaper-app.example/livecamwallpaper/privacy/privacy_policy_$suffix.html"))
    }

    // Used after recreation when the saved flag says a dialog is visible but none exists.
    // Resetting the flag first lets showPrivacy's guard pass, and the required flag is turned back
    // into isAccepted.
    fun restorePrivacyIfMissing(hasDialog: Boolean) {
        if (hasDialog || saved.get<Boolean>(PRIVACY_VISIBLE) != true || privacySaving) return
        val required = saved.get<Boolean>(PRIVACY_REQUIRED) == true
        saved[PRIVACY_VISIBLE] = false
        showPrivacy(!required)
    }

    fun privacyDismissed() {
        // A required dialog stays marked visible, so restorePrivacyIfMissing brings it back.
        if (saved.get<Boolean>(PRIVACY_REQUIRED) != true) saved[PRIVACY_VISIBLE] = false
    }

    fun privacyResult(accepted: Boolean) {
        if (closed || privacySaving || saved.get<Boolean>(PRIVACY_VISIBLE) != true) return
        val required = saved.get<Boolean>(PRIVACY_REQUIRED) == true
        val saveStarted = elapsedMs()
        // A decline takes effect at once, before the choice is saved: native consent becomes
        // Declined and measurement consent is turned off.
        if (!accepted) {
            consentBlocked = true
            _nativeConsent.value = NativeConsent.Declined
            measurement?.consent(false)
            nativeReadyObservation = null
        }
        privacySaving = true
        mutablePrivacyPhase.value = PrivacyAcceptancePhase.Saving
        // Accepting a required dialog keeps it marked visible until completePrivacyWait hides it.
        if (!required || !accepted) saved[PRIVACY_VISIBLE] = false
        viewModelScope.launch {
            // Saving and the follow-up steps run in the handler on viewModelScope.
            PrivacyResultHandler(this@MainHostViewModel, accepted, required, saveStarted).run()
        }
    }

    fun nativePreparationChanged(value: NativePreparation) {
        nativePreparation = value
        if (value == NativePreparation.Ready) recordNativePreparationTime()
        if (value == NativePreparation.Failed || value == NativePreparation.Disabled) nativeReadyObservation = null
        // Any terminal preparation state ends a running privacy wait, with the state name as the
        // reason.
        if (mutablePrivacyPhase.value == PrivacyAcceptancePhase.Waiting &&
            value in setOf(NativePreparation.Ready, NativePreparation.Failed, NativePreparation.Disabled)
        ) {
            completePrivacyWait(when (value) {
                NativePreparation.Ready -> "ready"
                NativePreparation.Failed -> "failed"
                else -> "disabled"
            })
        }
    }

    fun nativeEligibilityChanged(value: NativeEligibility) {
        nativeEligibility = value
    }

    private fun recordNativePreparationTime() {
        // The start time is cleared before the other checks, so each observation is logged at most
        // once, and only with an acceptance context and Accepted consent. Negative intervals are
        // clamped to 0.
        val started = nativeReadyObservation ?: return
        nativeReadyObservation = null
        val context = acceptanceContext ?: return
        if (_nativeConsent.value != NativeConsent.Accepted) return
        measurement?.event(
            name = "native_ready_after_consent",
            parameters = mapOf("elapsed_ms" to AnalyticsValue.Integer((elapsedMs() - started).coerceAtLeast(0))),
            context = context,
        )
    }

    internal fun beginPrivacyWait() {
        // The native ad gets up to one second after consent was saved to finish preparing.
        val startedAt = acceptanceSavedAt ?: elapsedMs()
        // For example, a save at 10_000 ms gives a deadline of 11_000. The deadline is persisted,
        // but init completes a restored wait at once instead of resuming it.
        val deadline = startedAt + 1_000
        saved[PRIVACY_WAIT_ACTIVE] = true
        saved[PRIVACY_WAIT_DEADLINE] = deadline
        mutablePrivacyPhase.value = PrivacyAcceptancePhase.Waiting
        // A paused host or a preparation that has already ended completes the wait at once, and
        // "interrupted" takes priority over the preparation state.
        if (!resumed || nativePreparation in setOf(NativePreparation.Ready, NativePreparation.Failed, NativePreparation.Disabled)) {
            if (nativePreparation == NativePreparation.Ready) recordNativePreparationTime()
            if (nativePreparation == NativePreparation.Failed || nativePreparation == NativePreparation.Disabled) nativeReadyObservation = null
            completePrivacyWait(if (!resumed) "interrupted" else when (nativePreparation) {
                NativePreparation.Ready -> "ready"
                NativePreparation.Failed -> "failed"
                else -> "disabled"
            })
            return
        }
        // Polls every 250 ms, so at most about four checks happen before the deadline. A terminal
        // preparation state usually ends the wait earlier through nativePreparationChanged, which
        // cancels this job.
        privacyWait = viewModelScope.launch {
            while (elapsedMs() < deadline &&
                nativePreparation !in setOf(NativePreparation.Ready, NativePreparation.Failed, NativePreparation.Disabled)
            ) {
                delay(250)
                // Leaving the loop here skips completion, because onHostPaused has already
                // completed the wait with "interrupted".
                if (!resumed) return@launch
            }
            completePrivacyWait("timer")
        }
    }

    internal fun completePrivacyWait(reason: String) {
        // The phase check makes repeated calls no-ops, since only the first one sees Waiting.
        if (mutablePrivacyPhase.value != PrivacyAcceptancePhase.Waiting) return
        privacyWait?.cancel()
        privacyWait = null
        privacySaving = false
        saved[PRIVACY_VISIBLE] = false
        saved.remove<Boolean>(PRIVACY_WAIT_ACTIVE)
        saved.remove<Long>(PRIVACY_WAIT_DEADLINE)
        mutablePrivacyPhase.value = PrivacyAcceptancePhase.Complete
        acceptanceContext?.let { context ->
            measurement?.event(
                name = "privacy_ad_wait_complete",
                parameters = mapOf(
                    "actual_wait_ms" to AnalyticsValue.Integer(
                        (elapsedMs() - (acceptanceSavedAt ?: elapsedMs())).coerceAtLeast(0),
                    ),
                    "reason" to AnalyticsValue.Text(reason),
                ),
                context = context,
            )
        }
        // CompletePrivacy is emitted after the saved keys are cleared and the phase is Complete.
        emit(HostAction.CompletePrivacy)
    }

    fun submitRating(id: String, message: String, value: Int) {
        // Values outside 1..5 are ignored, and an id already in ratingIds is not sent twice.
        if (closed || value !in 1..5 || !ratingIds.add(id)) return
        saved[RATING_ID] = id
        viewModelScope.launch {
            try {
                rating.sendRating(AppAnalytics("Rating", androidVersion, appVersion, userMessage = message, rating = value))
                preferences.saveRating(value)
                // Only ratings of 4 or 5 lead to the store prompt.
                if (value >= 4) emit(HostAction.RatingStore(message))
            } catch (error: CancellationException) {
                // Cancellation is rethrown so that cancelling viewModelScope is not reported as a
                // failed action.
                throw error
            } catch (e: Exception) {
                actionFailed()
            }
        }
    }

    fun clearWallpaper(id: String) {
        // Only one clear runs at a time, and ids already seen are ignored.
        if (closed || _clearState.value is ClearOperationState.Running || !clearIds.add(id)) return
        saved[CLEAR_ID] = id
        // Below 28 the clear fails at once and no Clear effect is emitted.
        if (androidVersion < 28) {
            _clearState.value = ClearOperationState.Failed(id)
            actionFailed()
            return
        }
        // The pending marker lets init report the clear as Interrupted if the process is recreated
        // mid-clear.
        saved[CLEAR_PENDING] = id
        _clearState.value = ClearOperationState.Running(id)
        emit(HostAction.Clear(id))
    }

    fun attachGateway(id: String) {
        // A different gateway replaces the current one, which detaches the old one and interrupts
        // any clear it was running.
        if (gatewayId != null && gatewayId != id) detachGateway(gatewayId!!)
        gatewayId = id
        invalidateInstalledRead()
        if (resumed) refreshInstalledWallpaper()
    }

    private fun invalidateInstalledRead() {
        installedRequest = null
        installedStarted = false
        // Queued ReadInstalled effects are dropped too, so the UI never starts a read that is no
        // longer current.
        pending.value = pending.value.filterNot { it.action is HostAction.ReadInstalled }
        _installedWallpaper.value = InstalledWallpaperState.Unknown
    }

    private fun refreshInstalledWallpaper(afterClear: Boolean = false) {
        // After a clear, a read that has already started may report the old wallpaper, so it is
        // discarded and a fresh one is issued.
        if (afterClear && installedStarted) invalidateInstalledRead()
        // At most one request is outstanding, and reads need the host resumed and a gateway
        // attached.
        if (closed || !resumed || gatewayId == null || installedRequest != null) {
            return
        }
        if (afterClear) _installedWallpaper.value = InstalledWallpaperState.Unknown
        val request = UUID.randomUUID().toString()
        installedRequest = request
        emit(HostAction.ReadInstalled(request))
    }

    fun installedReadStarted(request: String, gatewayId: String): Boolean {
        // This is the gateway's acknowledgement, and it succeeds at most once per request.
        if (!isGateway(gatewayId) || !resumed || installedRequest != request || installedStarted) return false
        installedStarted = true
        return true
    }

    fun installedWallpaperRead(request: String, gatewayId: String, value: InstalledWallpaperState) {
        // Only the acknowledged current request is accepted, and the first matching result also
        // settles a pending preview return.
        if (!isGateway(gatewayId) || !resumed || installedRequest != request || !installedStarted) return
        installedRequest = null
        installedStarted = false
        _installedWallpaper.value = value
        pendingPreviewReturn?.let {
            pendingPreviewReturn = null
            observePreviewReturn(it, value)
        }
    }

    private fun observableWallpaper(state: InstalledWallpaperState): String {
        // Below 34 every state maps to "unknown", as does any lock-screen target. Otherwise the
        // result is the installed mode's name or "other".
        if (androidVersion < 34) return "unknown"
        return when (state) {
            InstalledWallpaperState.Unknown -> "unknown"
            is InstalledWallpaperState.NoMatchingWallpaper ->
                if (state.target == WallpaperTarget.Lock) "unknown" else "other"
            is InstalledWallpaperState.Installed ->
                if (state.target == WallpaperTarget.Lock) "unknown" else state.mode.name
        }
    }

    private fun observePreviewReturn(
        operation: Installation,
        after: InstalledWallpaperState,
        interrupted: Boolean = false,
    ) {
        // Nothing is logged without a telemetry context.
        val context = operation.telemetryContext ?: return
        val observed = observableWallpaper(after)
        measurement?.event("wallpaper_preview_return", analyticsParameters(operation) + mapOf(
            "mode" to AnalyticsValue.Text(operation.mode.name),
            "before_state" to AnalyticsValue.Text(observableWallpaper(operation.before)),
            "after_state" to AnalyticsValue.Text(observed),
            "return_certainty" to AnalyticsValue.Text(
                when {
                    // For example, requesting a mode and then observing that same mode name gives
                    // "requested_observed", while observing "other" gives "other_observed".
                    interrupted -> "interrupted"
                    observed == "unknown" -> "unknown"
                    observed == operation.mode.name -> "requested_observed"
                    else -> "other_observed"
                },
            ),
        ), context)
    }

    fun isGateway(id: String): Boolean = !closed && gatewayId == id

    fun clearStarted(id: String, gatewayId: String): Boolean {
        // Accepts only the attached gateway for the running clear with this id, and only when no
        // gateway has started it yet.
        if (
            closed || this.gatewayId != gatewayId || runningClearGateway != null ||
            _clearState.value != ClearOperationState.Running(id)
        ) {
            return false
        }
        runningClearGateway = gatewayId
        return true
    }

    fun clearCompleted(id: String, gatewayId: String, success: Boolean) {
        if (
            closed || this.gatewayId != gatewayId || runningClearGateway != gatewayId ||
            _clearState.value != ClearOperationState.Running(id)
        ) return
        // Clears the pending marker so recreation does not report a clear that has already
        // finished.
        runningClearGateway = null
        saved.remove<String>(CLEAR_PENDING)
        _clearState.value = if (success) ClearOperationState.Succeeded(id) else ClearOperationState.Failed(id)
        if (!success) {
            actionFailed()
            return
        }
        // On success the installed state is read again so it shows the wallpaper after the clear.
        refreshInstalledWallpaper(afterClear = true)
    }

    fun detachGateway(id: String) {
        if (gatewayId != id) return
        gatewayId = null
        invalidateInstalledRead()
        // Detaching cancels the installed read, and only a clear that this gateway had started is
        // marked Interrupted.
        if (runningClearGateway != id) return
        runningClearGateway = null
        val interrupted = _clearState.value as? ClearOperationState.Running ?: return
        saved.remove<String>(CLEAR_PENDING)
        _clearState.value = ClearOperationState.Interrupted(interrupted.id)
        actionFailed()
    }

    fun actionFailed() {
        emit(HostAction.Message(HostMessage.ActionFailed))
    }

    fun cancelPendingActions() {
        // Open preview returns are logged as interrupted before closing, because after this point
        // no installed read can complete them.
        pendingPreviewReturn?.let { observePreviewReturn(it, InstalledWallpaperState.Unknown, interrupted = true) }
        pendingPreviewReturn = null
        installation?.takeIf { it.stage == Stage.AwaitingReturn }?.let {
            observePreviewReturn(it, InstalledWallpaperState.Unknown, interrupted = true)
        }
        closed = true
        invalidateInstalledRead()
        pending.value = emptyList()
        setInstallation(null)
        saved.remove<String>(CAMERA_MODE)
        // Cancelling the scope stops the store and every collector, so the view model cannot be
        // reused.
        viewModelScope.cancel()
    }

    private enum class Stage { Cooldown, Ad, Launching, AwaitingReturn }

    // A mutable class whose fields are updated in place as the installation moves through its
    // stages.
    private data class Installation(
        val id: String,
        val mode: WallpaperPreferences.Mode,
        var stage: Stage = Stage.Cooldown,
        var withAds: Boolean = false,
        var shown: Boolean = false,
        var leftHost: Boolean = false,
        var decision: InterstitialDecision? = null,
        var decisionLogged: Boolean = false,
        var telemetryContext: AdTelemetryContext? = null,
        val before: InstalledWallpaperState = InstalledWallpaperState.Unknown,
    )

    // SavedStateHandle keys for the state that must survive process recreation.
    internal companion object {
        const val CAMERA_MODE = "host_camera_mode"
        const val PRIVACY_VISIBLE = "host_privacy_visible"
        const val PRIVACY_REQUIRED = "host_privacy_required"
        const val PRIVACY_WAIT_ACTIVE = "host_privacy_wait_active"
        const val PRIVACY_WAIT_DEADLINE = "host_privacy_wait_deadline"
        const val RATING_ID = "host_rating_id"
        const val CLEAR_ID = "host_clear_id"
        const val CLEAR_PENDING = "host_clear_pending"
    }
}
