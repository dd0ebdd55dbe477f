/*
 * Wraps one controller made by the factory and turns its state into two flows for the home screen:
 * a gated ad state and a preparation status. Callers push each new context through update, which
 * gives the controller an entry id and tells it to enter or leave home. Both the init collector
 * and the direct calls inside update run publish, which reads the stored context, so update stores
 * the context before it publishes. After close the collector is cancelled, update and invalidate
 * return early, and both flows stay Disabled.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads

import java.util.UUID

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import ru.obvalix.livecamwallpaper.domain.nativeads.NativeAdPolicy
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeConsent
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeHomeContext
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeHostPhase
import ru.obvalix.livecamwallpaper.domain.nativeads.NativePreparation
import ru.obvalix.livecamwallpaper.presentation.compose.contract.NativeAdState
import ru.obvalix.livecamwallpaper.presentation.compose.contract.NativeHandle

class NativeHomeSession(
    factory: NativeAdControllerFactory,
    private val policy: NativeAdPolicy = NativeAdPolicy(),
    dispatcher: CoroutineDispatcher = Dispatchers.Main.immediate
) {
    private val controller = factory.create()
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    private val mutableState = MutableStateFlow<NativeAdState>(NativeAdState.Disabled)
    val state: StateFlow<NativeAdState> = mutableState.asStateFlow()
    private val mutablePreparation = MutableStateFlow<NativePreparation>(NativePreparation.Disabled)
    val preparation: StateFlow<NativePreparation> = mutablePreparation.asStateFlow()
    /**
     * Stays null until the first update; publish treats a null context as disabled.
     */
    private var context: NativeHomeContext? = null
    private var entryId: String? = null
    private var closed = false

    init {
        // Mirrors every controller state change into publish until close cancels the scope.
        scope.launch { controller.state.collect(::publish) }
    }

    fun update(next: NativeHomeContext) {
        if (closed) return
        val previous = context
        context = next
        if (!next.homeVisible || next.phase == NativeHostPhase.Stopped) {
            entryId = null
            controller.leaveHome()
            mutableState.value = NativeAdState.Disabled
            // Publishes at once so preparation reflects the controller's state after leaving.
            publish(controller.state.value)
            return
        }
        // A new id is issued only when home becomes visible after being hidden, stopped or never
        // seen. Consecutive visible contexts keep the same id, so the controller does not start
        // another load.
        val newEntry = entryId == null || previous == null || !previous.homeVisible ||
            previous.phase == NativeHostPhase.Stopped
        if (newEntry) {
            entryId = UUID.randomUUID().toString()
            // Clearing the published state means a Ready from the new entry counts as changed in
            // the modal check inside publish.
            mutableState.value = NativeAdState.Disabled
        }
        controller.enterHome(checkNotNull(entryId), policy.canLoad(next))
        publish(controller.state.value)
    }

    private fun publish(value: NativeAdState) {
        val current = context
        // Asks the policy with consent, visibility and phase forced to allowed values, so
        // preparation depends only on the remaining context fields.
        val canLoad = current?.let {
            policy.canLoad(
                it.copy(
                    consent = NativeConsent.Accepted,
                    homeVisible = true,
                    phase = NativeHostPhase.Resumed
                )
            )
        } == true
        mutablePreparation.value = when {
            closed || !canLoad || current == null || !current.homeVisible ->
                NativePreparation.Disabled
            // Preparation is Ready only when consent is already Accepted. Otherwise a Ready ad
            // falls through to Idle.
            value is NativeAdState.Ready &&
                current.consent == NativeConsent.Accepted -> NativePreparation.Ready
            value == NativeAdState.Unavailable -> NativePreparation.Failed
            value == NativeAdState.Loading -> NativePreparation.Preparing
            else -> NativePreparation.Idle
        }
        // The published state uses the real context, unlike preparation above.
        val allowed = !closed && current != null && policy.canLoad(current)
        val next = when {
            !allowed -> NativeAdState.Disabled
            // A Ready value that differs from the published one is shown as Loading while a modal
            // is visible. Each later publish still sees Loading differ from Ready, so the ad stays
            // held back until an update with the modal hidden. A Ready that was already published
            // stays visible.
            value is NativeAdState.Ready &&
                current.modalVisible &&
                mutableState.value != value ->
                NativeAdState.Loading
            else -> value
        }
        mutableState.value = next
    }

    fun invalidate(handle: NativeHandle) {
        // Only the handle currently published as Ready can be invalidated.
        if (!closed && state.value == NativeAdState.Ready(handle)) {
            controller.invalidate(handle)
            publish(controller.state.value)
        }
    }

    fun resolve(handle: NativeHandle): NativeAdResource? {
        // Gated on the published state, so a handle held back as Loading behind a modal resolves
        // to null.
        if (state.value != NativeAdState.Ready(handle)) return null
        return controller.resolve(handle)
    }

    fun close() {
        if (closed) return
        closed = true
        // Any state the controller emits during its own close goes through publish with closed
        // already true, so it yields Disabled.
        controller.close()
        scope.cancel()
        mutableState.value = NativeAdState.Disabled
        mutablePreparation.value = NativePreparation.Disabled
    }
}
