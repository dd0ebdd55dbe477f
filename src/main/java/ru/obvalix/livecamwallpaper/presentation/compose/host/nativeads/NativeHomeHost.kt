/*
 * Contract for a home-screen native-ad host: it exposes environment, preparation and ad-state
 * flows, takes home-context updates, draws the ad for a handle in Compose and is closed when no
 * longer needed.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kotlinx.coroutines.flow.StateFlow
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeAdEnvironment
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeHomeContext
import ru.obvalix.livecamwallpaper.domain.nativeads.NativePreparation
import ru.obvalix.livecamwallpaper.presentation.compose.contract.NativeAdState
import ru.obvalix.livecamwallpaper.presentation.compose.contract.NativeHandle

interface NativeHomeHost {
    /** Current preparation readiness; disabled unless a host provides its own. */
    val preparation: StateFlow<NativePreparation> get() = DisabledNativePreparation

    val environment: NativeAdEnvironment

    val state: StateFlow<NativeAdState>

    fun update(context: NativeHomeContext)

    @Composable
    fun Content(handle: NativeHandle, modifier: Modifier)

    fun close()
}
