/*
 * Runs at most one load per home entry through the loader, with a timeout, and holds the loaded
 * resource and the handle used to resolve it. Each request gets a random token. The success and
 * failure callbacks and the timeout take effect only while request still equals that token, so
 * late results from a finished or replaced request are dropped, and late resources are released. A
 * new entry id releases everything and allows one fresh attempt, while repeated calls for the same
 * entry never reload. After close, onLoaded only releases what arrives, resolve returns null and
 * the other overrides return early.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads

import java.util.UUID
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import ru.obvalix.livecamwallpaper.presentation.compose.contract.NativeAdState
import ru.obvalix.livecamwallpaper.presentation.compose.contract.NativeHandle

/**
 * Единственный владелец request, timeout, loaded resource и short-lived resolve
 * handle.
 */
internal class OwnedNativeAdController internal constructor(
    private val loader: NativeAdLoader,
    dispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
    private val timeoutMs: Long = 10_000L
) : NativeAdController {
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    /**
     * Stamped into every handle this controller issues.
     */
    private val ownerId = UUID.randomUUID().toString()
    private val mutableState = MutableStateFlow<NativeAdState>(NativeAdState.Idle)
    override val state: StateFlow<NativeAdState> = mutableState.asStateFlow()

    private var entryId: String? = null
    private var active = false
    private var closed = false
    /**
     * Limits each entry id to one load attempt.
     */
    private var attempted = false
    private var eligible = false
    private var request: String? = null
    private var cancellation: NativeLoadCancellation? = null
    private var timeout: Job? = null
    private var resource: NativeAdResource? = null
    private var handle: NativeHandle? = null

    init {
        // A zero or negative timeout throws IllegalArgumentException.
        require(timeoutMs > 0)
    }

    override fun enterHome(entryId: String, eligible: Boolean) {
        if (closed) return
        if (this.entryId != entryId) {
            releaseCurrent()
            this.entryId = entryId
            attempted = false
            mutableState.value = NativeAdState.Idle
        }
        active = true
        this.eligible = eligible
        // Becoming ineligible releases the resource but leaves attempted as it is. If a load was
        // already attempted, turning eligible again within the same entry gives Unavailable, not a
        // reload.
        if (!eligible) {
            releaseCurrent()
            mutableState.value = NativeAdState.Disabled
            return
        }
        if (attempted) {
            // Loading, Ready and Unavailable are kept as they are. Only Idle or Disabled become
            // Unavailable.
            if (mutableState.value == NativeAdState.Disabled ||
                mutableState.value == NativeAdState.Idle
            ) {
                mutableState.value = NativeAdState.Unavailable
            }
            return
        }
        attempted = true
        val token = UUID.randomUUID().toString()
        request = token
        mutableState.value = NativeAdState.Loading
        // Started before load, so a callback that load invokes synchronously can still cancel it
        // via finishLoading.
        timeout = scope.launch {
            delay(timeoutMs)
            onFailed(token)
        }
        try {
            val result = loader.load(
                onLoaded = { onLoaded(token, it) },
                onFailed = { onFailed(token) }
            )
            // A callback run inside load may already have cleared request. In that case the
            // returned cancellation is cancelled at once instead of being stored.
            if (request == token) {
                cancellation = result
            } else {
                result.cancel()
            }
        } catch (exception: CancellationException) {
            onFailed(token)
            throw exception
        } catch (_: Exception) {
            // Any other exception from load ends as Unavailable.
            onFailed(token)
        }
    }

    private fun onLoaded(token: String, loaded: NativeAdResource) {
        if (closed || !active || !eligible || request != token) {
            // Skips releasing when the stale object is the resource already held, so that resource
            // is not released twice.
            if (loaded !== resource) {
                loaded.release()
            }
            return
        }
        resource = loaded
        handle = NativeHandle(ownerId, UUID.randomUUID().toString())
        finishLoading()
        mutableState.value = NativeAdState.Ready(checkNotNull(handle))
    }

    private fun onFailed(token: String) {
        if (request != token || closed) return
        finishLoading()
        mutableState.value = NativeAdState.Unavailable
    }

    private fun finishLoading() {
        request = null
        timeout?.cancel()
        timeout = null
        // The field is cleared before cancel is called. A failure callback fired by cancel then
        // finds request already null and is ignored.
        val pending = cancellation
        cancellation = null
        pending?.cancel()
    }

    private fun releaseCurrent() {
        finishLoading()
        handle = null
        val current = resource
        resource = null
        current?.release()
    }

    override fun invalidate(handle: NativeHandle) {
        // Only the current handle is accepted. The attempt stays used, so this entry will not load
        // again.
        if (closed || this.handle != handle) return
        releaseCurrent()
        mutableState.value = NativeAdState.Unavailable
    }

    override fun resolve(handle: NativeHandle): NativeAdResource? =
        resource.takeIf { !closed && active && eligible && this.handle == handle }

    override fun leaveHome() {
        if (closed) return
        active = false
        eligible = false
        releaseCurrent()
        // Keeps entryId and attempted, so re-entering with the same id reports Unavailable rather
        // than loading again.
        mutableState.value = NativeAdState.Idle
    }

    override fun close() {
        if (closed) return
        closed = true
        active = false
        eligible = false
        releaseCurrent()
        scope.cancel()
        mutableState.value = NativeAdState.Disabled
    }
}
