/*
 * Runs every effect the host view model emits, in order. The Nothing return type means collecting
 * never finishes on its own, so it ends only when the calling coroutine is cancelled.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.root

import ru.obvalix.livecamwallpaper.presentation.compose.host.MainHostEffectRunner
import ru.obvalix.livecamwallpaper.presentation.compose.host.MainHostViewModel

internal suspend fun collectHostEffects(host: MainHostViewModel, runner: MainHostEffectRunner): Nothing {
    // Each emission is a batch of effects, handed to the runner one by one.
    host.effects.collect { effects ->
        effects.forEach { effect -> runner.run(effect) }
    }
}
