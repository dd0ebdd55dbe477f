/*
 * Exposes a StateFlow saying whether native ads are disabled, taken from the Remote Config key
 * "native_ads_disabled". On creation it reads the activated value. Outside debug it also registers
 * a real-time update listener and starts a fetch. Either path activates the fetched values and
 * then republishes the state. The closed flag stops late callbacks from publishing, and close also
 * removes the listener. In debug mode the state stays false and nothing is fetched. A
 * RuntimeException from Remote Config calls is caught and dropped.
 */
package ru.obvalix.livecamwallpaper.data.repository

import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.ConfigUpdateListenerRegistration
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeRuntimeGate
import ru.obvalix.livecamwallpaper.domain.nativeads.nativeDisabledValue

class FirebaseNativeRuntimeGate(
    private val remote: FirebaseRemoteConfig,
    private val debug: Boolean = false,
) : NativeRuntimeGate, AutoCloseable {

    /**
     * Debug never reads the config and starts as not disabled.
     */
    private val state = MutableStateFlow(if (debug) false else readActivated())
    override val disabled: StateFlow<Boolean> = state.asStateFlow()

    private var registration: ConfigUpdateListenerRegistration? = null
    private var closed = false

    init {
        if (!debug) {
            try {
                registration = remote.addOnConfigUpdateListener(object : ConfigUpdateListener {
                    override fun onUpdate(update: ConfigUpdate) {
                        // Updates that don't touch this key are ignored, so other config changes
                        // cause no activation.
                        if ("native_ads_disabled" in update.updatedKeys && !closed) {
                            activateFetched()
                        }
                    }

                    override fun onError(error: FirebaseRemoteConfigException) = Unit
                })
            } catch (e: RuntimeException) {
            }
            try {
                // A minimum fetch interval of 0 asks for fresh values instead of cached ones.
                remote.fetch(0).addOnSuccessListener {
                    if (!closed) activateFetched()
                }
            } catch (e: RuntimeException) {
            }
        }
    }

    private fun activateFetched() {
        try {
            // Publishes only after activation succeeds, because readActivated reads activated
            // values through remote.all.
            remote.activate().addOnSuccessListener { publish() }
        } catch (e: RuntimeException) {
        }
    }

    // An unreadable config is treated as "disabled"
    private fun readActivated(): Boolean = try {
        // A missing key passes null to nativeDisabledValue.
        nativeDisabledValue(remote.all["native_ads_disabled"]?.asString())
    } catch (e: RuntimeException) {
        true
    }

    private fun publish() {
        // Checked again because the activate callback can arrive after close.
        if (!closed) state.value = readActivated()
    }

    override fun close() {
        closed = true
        registration?.remove()
        registration = null
    }
}
