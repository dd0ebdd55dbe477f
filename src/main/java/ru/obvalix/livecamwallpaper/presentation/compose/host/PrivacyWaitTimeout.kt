/*
 * Waits until the deadline, capped at one second and never negative, then completes the privacy
 * wait with the reason timeout.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host

import kotlinx.coroutines.delay

private class PrivacyWaitTimeout(
    private val model: MainHostViewModel,
    private val deadline: Long,
) {
    suspend fun await() {
        val waitMs = (deadline - model.elapsedMs()).coerceIn(0L, 1000L)
        delay(waitMs)
        model.completePrivacyWait(reason = "timeout")
    }
}
