/*
 * Binds a native home host to the Android lifecycle, a consent flow, an optional runtime-disabled
 * flow and two visibility lambdas. A single remembered update lambda works out the phase, reports
 * presentation, pushes a NativeHomeContext to the host, then reports eligibility and preparation.
 * Lifecycle events, consent or disabled emissions and visibility changes all run that lambda. When
 * the effect is disposed, the observer is removed and the host is reset, while ON_DESTROY closes
 * the host.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.root

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeConsent
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeEligibility
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeHomeContext
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeHostPhase
import ru.obvalix.livecamwallpaper.domain.nativeads.NativePreparation
import ru.obvalix.livecamwallpaper.domain.nativeads.nativeEligibility
import ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.NativeHomeHost

@Composable
fun BindNativeHome(
    host: NativeHomeHost?,
    consent: StateFlow<NativeConsent>,
    lifecycle: Lifecycle,
    homeVisible: () -> Boolean,
    modalVisible: () -> Boolean,
    onPresentation: (Boolean, NativeHostPhase, Boolean) -> Unit = { _, _, _ -> },
    onPreparation: (NativePreparation) -> Unit = {},
    onEligibility: (NativeEligibility) -> Unit = {},
    runtimeDisabled: StateFlow<Boolean>? = null
) {
    // The long-running effects below read these holders, so they always call the latest lambdas
    // without restarting.
    val currentHomeVisible = rememberUpdatedState(homeVisible)
    val currentModalVisible = rememberUpdatedState(modalVisible)
    val currentOnPresentation = rememberUpdatedState(onPresentation)
    val currentOnPreparation = rememberUpdatedState(onPreparation)
    val currentOnEligibility = rememberUpdatedState(onEligibility)
    // Pushes the current lifecycle phase, visibility and consent to the host and reports the results.
    val update = remember(
        lifecycle,
        host,
        consent,
        runtimeDisabled,
        currentOnPresentation,
        currentHomeVisible,
        currentModalVisible,
        currentOnEligibility,
        currentOnPreparation
    ) {
        {
            // For example, STARTED but not yet RESUMED maps to Paused, and CREATED or lower maps
            // to Stopped.
            val phase = when {
                lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) ->
                    NativeHostPhase.Resumed
                lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) ->
                    NativeHostPhase.Paused
                else -> NativeHostPhase.Stopped
            }
            currentOnPresentation.value(
                currentHomeVisible.value(),
                phase,
                currentModalVisible.value()
            )
            // A null flow counts as enabled.
            val disabled = runtimeDisabled?.value == true
            host?.update(
                NativeHomeContext(
                    environment = host.environment,
                    consent = consent.value,
                    homeVisible = currentHomeVisible.value(),
                    phase = phase,
                    modalVisible = currentModalVisible.value(),
                    runtimeDisabled = disabled
                )
            )
            // A missing host or a runtime disable always reports Disabled, so callers get a value
            // even without a host.
            currentOnEligibility.value(
                if (disabled || host == null) {
                    NativeEligibility.Disabled
                } else {
                    nativeEligibility(host.environment)
                }
            )
            currentOnPreparation.value(
                if (disabled || host == null) {
                    NativePreparation.Disabled
                } else {
                    // A null preparation from the host is reported as Disabled.
                    host.preparation.value ?: NativePreparation.Disabled
                }
            )
        }
    }
    // The effects call through this holder, so a rebuilt update lambda is used without registering
    // the observer again.
    val currentUpdate = rememberUpdatedState(update)

    DisposableEffect(host, lifecycle) {
        // Adding the observer replays events up to the current state, so the update runs right
        // away, and any event other than ON_DESTROY repeats it.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) host?.close() else currentUpdate.value()
        }
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
            // The context is built from the environment alone, so every other field falls back to
            // its default.
            host?.update(NativeHomeContext(host.environment))
        }
    }

    LaunchedEffect(host, consent, lifecycle, runtimeDisabled) {
        // Starting undispatched on Main.immediate begins collection at once, and a StateFlow emits
        // its current value straight away.
        launch(
            context = Dispatchers.Main.immediate,
            start = CoroutineStart.UNDISPATCHED
        ) {
            consent.collect { currentUpdate.value() }
        }
        runtimeDisabled?.let { disabled ->
            launch(
                context = Dispatchers.Main.immediate,
                start = CoroutineStart.UNDISPATCHED
            ) {
                disabled.collect { currentUpdate.value() }
            }
        }
        // Reading the visibility lambdas inside snapshotFlow tracks the Compose state they read,
        // so only a changed pair triggers an update.
        snapshotFlow { currentHomeVisible.value() to currentModalVisible.value() }
            .collect { currentUpdate.value() }
    }

    // This effect is keyed on host alone, so preparation reporting is not restarted by consent or
    // lifecycle changes.
    LaunchedEffect(host) {
        if (host == null) currentOnPreparation.value(NativePreparation.Disabled)
        else host.preparation.collect { currentOnPreparation.value(it) }
    }
}
