/*
 * Disposal result that closes the effect runner when the composition leaves.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.root

import androidx.compose.runtime.DisposableEffectResult
import ru.obvalix.livecamwallpaper.presentation.compose.host.MainHostEffectRunner

internal class DisposeEffect(
    private val bound: MainHostEffectRunner,
    private val changingConfigurations: () -> Boolean,
) : DisposableEffectResult {
    /**
     * The lambda is read at dispose time, so close gets the configuration-change state current at
     * that moment.
     */
    override fun dispose() = bound.close(changingConfigurations())
}
