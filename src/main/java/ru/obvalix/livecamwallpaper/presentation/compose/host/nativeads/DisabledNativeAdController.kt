/*
 * A no-op controller: its state stays Disabled, and it ignores home entries, invalidations and
 * closing.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import ru.obvalix.livecamwallpaper.presentation.compose.contract.NativeAdState
import ru.obvalix.livecamwallpaper.presentation.compose.contract.NativeHandle

internal object DisabledNativeAdController : NativeAdController {
    /**
     * A single shared flow that never changes, since nothing else holds the mutable flow.
     */
    override val state: StateFlow<NativeAdState> = MutableStateFlow(NativeAdState.Disabled).asStateFlow()

    override fun enterHome(entryId: String, eligible: Boolean) = Unit

    override fun leaveHome() = Unit

    override fun invalidate(handle: NativeHandle) = Unit

    /**
     * No handle ever resolves to a resource, so callers have nothing to release.
     */
    override fun resolve(handle: NativeHandle): NativeAdResource? = null

    override fun close() = Unit
}
