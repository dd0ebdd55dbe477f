/*
 * Wraps another NativeHomeHost and holds back real consent from it until the injected initialize
 * function calls its ready callback, while publishing its own preparation state. Each update
 * stores the latest context, forwards it with consent forced to Unknown until ready, and starts
 * initialization once the policy allows loading. The ready callback, each update and every
 * delegate preparation emission all recompute the published state in publishPreparation. Close is
 * idempotent and leaves that state Disabled.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeAdEnvironment
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeAdPolicy
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeConsent
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeHomeContext
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeHostPhase
import ru.obvalix.livecamwallpaper.domain.nativeads.NativePreparation
import ru.obvalix.livecamwallpaper.presentation.compose.contract.NativeAdState
import ru.obvalix.livecamwallpaper.presentation.compose.contract.NativeHandle

internal class SdkReadyNativeHomeHost(
    private val delegate: NativeHomeHost,
    dispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
    private val initialize: (onReady: () -> Unit) -> Unit,
) : NativeHomeHost {
    /**
     * SupervisorJob keeps a failed child from cancelling the scope; the only child is the
     * collector launched in init.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    private val mutablePreparation = MutableStateFlow(NativePreparation.Disabled)
    private var latest: NativeHomeContext? = null
    private var started = false
    private var ready = false
    private var failed = false
    private var closed = false

    override val environment: NativeAdEnvironment
        get() = delegate.environment
    override val state: StateFlow<NativeAdState>
        get() = delegate.state
    override val preparation: StateFlow<NativePreparation> = mutablePreparation.asStateFlow()

    init {
        // Republishes on every delegate preparation change, which matters once ready, when the
        // published value mirrors the delegate's.
        scope.launch { delegate.preparation.collect { publishPreparation() } }
    }

    override fun update(context: NativeHomeContext) {
        if (closed) return
        latest = context
        // Until the SDK reports ready, the delegate sees consent as unknown.
        delegate.update(if (ready) context else context.copy(consent = NativeConsent.Unknown))
        // Loading is checked against the real context with the delegate's environment; started is
        // never reset, so initialize runs at most once, even if it threw.
        if (!started && NativeAdPolicy().canLoad(
                context.copy(
                    environment = environment,
                )
            )
        ) {
            started = true
            try {
                initialize {
                    // The callback may arrive after close, and this guard keeps it away from the
                    // closed delegate; otherwise it resends the latest unmasked context.
                    if (closed) return@initialize
                    ready = true
                    latest?.let { delegate.update(it) }
                    publishPreparation()
                }
            } catch (cause: CancellationException) {
                throw cause
            } catch (_: Exception) {
                failed = true
            }
        }
        publishPreparation()
    }

    @Composable
    override fun Content(handle: NativeHandle, modifier: Modifier) = delegate.Content(handle, modifier)

    override fun close() {
        if (closed) return
        closed = true
        latest = null
        delegate.close()
        scope.cancel()
        mutablePreparation.value = NativePreparation.Disabled
    }

    private fun publishPreparation() {
        val current = latest
        val gate = NativeAdPolicy()
        // Could ads load at all once consent is accepted and the host is resumed?
        val consentReady = current != null && gate.canLoad(
            current.copy(
                consent = NativeConsent.Accepted,
                phase = NativeHostPhase.Resumed,
            )
        )
        // First match wins. A failed host whose home is hidden reports Disabled. A host not yet
        // ready whose real context can load reports Preparing. One that could load only after
        // consent is accepted or the host resumes reports Idle.
        mutablePreparation.value = when {
            closed || !consentReady || current == null || !current.homeVisible -> NativePreparation.Disabled
            failed -> NativePreparation.Failed
            ready -> delegate.preparation.value
            gate.canLoad(current) -> NativePreparation.Preparing
            else -> NativePreparation.Idle
        }
    }
}
