/*
 * Gives an observable, always-current flag telling whether native ads are disabled.
 */
package ru.obvalix.livecamwallpaper.domain.nativeads

import kotlinx.coroutines.flow.StateFlow

interface NativeRuntimeGate {
    val disabled: StateFlow<Boolean>
}
