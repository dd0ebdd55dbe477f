/*
 * Wraps one NativeHomeSession as a NativeHomeHost, passing its state and preparation flows,
 * updates and closing straight to that session. The host holds the activity and environment that
 * the session is not given directly. update and close run the thread check first and only then
 * touch the session. Content draws a YandexNativeAdSlot and hands it the session's resolve and
 * invalidate functions as callbacks, so the slot reports back to the same session.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.yandex

import android.app.Activity

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import kotlinx.coroutines.flow.StateFlow

import ru.obvalix.livecamwallpaper.domain.nativeads.NativeAdEnvironment
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeHomeContext
import ru.obvalix.livecamwallpaper.domain.nativeads.NativePreparation
import ru.obvalix.livecamwallpaper.presentation.compose.contract.NativeAdState
import ru.obvalix.livecamwallpaper.presentation.compose.contract.NativeHandle
import ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.NativeHomeHost
import ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.NativeHomeSession

class YandexNativeHomeHost(
    private val activity: Activity,
    override val environment: NativeAdEnvironment,
    private val session: NativeHomeSession,
) : NativeHomeHost {
    /**
     * These getters read the session's flows on each access and keep no copy of their own.
     */
    override val state: StateFlow<NativeAdState> get() = session.state
    override val preparation: StateFlow<NativePreparation> get() = session.preparation
    override fun update(context: NativeHomeContext) {
        checkMainThread()
        // copy overwrites whatever environment the caller set, so the session always receives the
        // environment this host was built with.
        session.update(context.copy(environment = environment))
    }

    @Composable
    override fun Content(handle: NativeHandle, modifier: Modifier) {
        YandexNativeAdSlot(
            handle = handle,
            activity = activity,
            resolve = session::resolve,
            invalidate = session::invalidate,
            modifier = modifier,
        )
    }

    override fun close() {
        checkMainThread()
        session.close()
    }
}
