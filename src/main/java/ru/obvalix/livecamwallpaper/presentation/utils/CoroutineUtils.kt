package ru.obvalix.livecamwallpaper.presentation.utils

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

/**
 * Runs [block] up to [maxRetries] times, waiting [delayMs] between attempts.
 * [onEachError] gets every failure with its attempt number, [onRetryError] the last one
 * once all attempts have failed.
 */
suspend fun runWithRetry(
    maxRetries: Int,
    delayMs: Long,
    block: suspend () -> Unit,
    onRetryError: suspend (Exception) -> Unit,
    onEachError: (suspend (Exception, Int) -> Unit)? = null
) {
    var attempt = 0
    var lastError: Exception? = null
    while (attempt < maxRetries) {
        try {
            return block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            attempt++
            onEachError?.invoke(e, attempt)
            lastError = e
        }
        // No wait after the final failed attempt.
        if (attempt < maxRetries) {
            delay(delayMs)
        }
    }
    // If maxRetries is zero or less, the block never runs and this is not called.
    lastError?.let { onRetryError(it) }
}
