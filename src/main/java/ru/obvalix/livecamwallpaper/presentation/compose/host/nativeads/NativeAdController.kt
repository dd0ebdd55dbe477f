/*
 * Contract for a controller that exposes native-ad state and reacts to home entry and exit, handle
 * invalidation and closing.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads

import kotlinx.coroutines.flow.StateFlow
import ru.obvalix.livecamwallpaper.presentation.compose.contract.NativeAdState
import ru.obvalix.livecamwallpaper.presentation.compose.contract.NativeHandle

interface NativeAdController {
    val state: StateFlow<NativeAdState>

    fun enterHome(entryId: String, eligible: Boolean)

    fun leaveHome()

    fun invalidate(handle: NativeHandle)

    /**
     * Nullable, so a handle may have no resource.
     */
    fun resolve(handle: NativeHandle): NativeAdResource?

    fun close()
}
