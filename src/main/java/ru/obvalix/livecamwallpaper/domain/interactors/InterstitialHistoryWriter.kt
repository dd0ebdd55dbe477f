/*
 * Serializes one interstitial showing at a time through a durable history: guard decides whether a
 * new one may be offered, prepare registers it, handoff and shown mark its display, and noDisplay
 * or interrupted end it without a show. The in-memory entry in current is shared under lock, while
 * every repository write goes through the writes mutex. Settlement runs in the background with
 * retries, waits for registration to finish, and then frees the slot. Finished tokens are kept so
 * the same pending item cannot be prepared twice.
 */
package ru.obvalix.livecamwallpaper.domain.interactors

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ru.obvalix.livecamwallpaper.domain.models.InterstitialHistory
import ru.obvalix.livecamwallpaper.domain.models.InterstitialReason
import ru.obvalix.livecamwallpaper.domain.models.PendingInterstitial
import ru.obvalix.livecamwallpaper.domain.repository.IPreferencesRepository

class InterstitialHistoryWriter(
    private val repository: IPreferencesRepository,
    private val now: () -> Long = System::currentTimeMillis,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {
    /**
     * Flags for one attempt, read and written only under lock; registered completes once with the
     * outcome of the register write.
     */
    private class Entry(val pending: PendingInterstitial) {
        val registered = CompletableDeferred<Boolean>()
        var aborted = false
        var durableReady = false
        var handedOff = false
        var shownAt: Long? = null
        /**
         * Set when the ad was handed off but interrupted before shown, so guard may recover it
         * through history.
         */
        var uncertain = false
        var settling = false
    }

    private val lock = Any()
    private val writes = Mutex()
    /**
     * The single active attempt; prepare refuses new ones while it is non-null.
     */
    private var current: Entry? = null
    private val consumed = LinkedHashSet<String>()

    suspend fun guard(): InterstitialReason? {
        val entry = synchronized(lock) { current }
        if (entry != null) {
            // An uncertain unshown entry falls through to history recovery; any other live entry
            // blocks with PendingSettlement.
            val isUncertain = synchronized(lock) { entry.uncertain && entry.shownAt == null }
            if (!isUncertain) {
                if (entry.shownAt != null || entry.aborted) settle(entry)
                return InterstitialReason.PendingSettlement
            }
        }

        return try {
            // The reason is paired so that a null reason differs from a timeout.
            val result = withTimeoutOrNull(HistoryWriteTimeMs) {
                writes.withLock {
                    var history = repository.readInterstitialHistory()
                    val moment = now()
                    // With no pending item and no recovery window in history, only the daily limit
                    // applies.
                    if (history.pending == null && history.recoveryUntil == null) {
                        return@withLock dailyLimit(history, moment)
                    }
                    if (history.recoveryUntil == null || history.recoveryStartedAt == null) {
                        // A pending item without a full window opens one from now until a day
                        // later, saturating at Long.MAX_VALUE.
                        history = repository.recoverInterstitial(moment, moment.plusDayCapped())
                    }
                    val started = history.recoveryStartedAt
                    val until = history.recoveryUntil
                    // Blocks until the window end; moment < started also blocks when the clock has
                    // moved backwards.
                    if (started == null || until == null || moment < started || moment < until) {
                        return@withLock InterstitialReason.RecoveryGuard
                    }
                    repository.expireInterstitialRecovery(moment)
                    // After recovery expires, drops the entry read at the start if it is still
                    // current and never shown, and marks its token consumed.
                    synchronized(lock) {
                        if (current == entry && entry?.shownAt == null) {
                            current = null
                            if (entry != null) remember(entry.pending.token)
                        }
                    }
                    dailyLimit(history, moment)
                } to Unit
            }
            // withTimeoutOrNull yields null only on timeout, which counts as a history failure
            // like any other exception.
            if (result == null) InterstitialReason.HistoryFailure else result.first
        } catch (failure: CancellationException) {
            throw failure
        } catch (failure: Exception) {
            InterstitialReason.HistoryFailure
        }
    }

    suspend fun prepare(pending: PendingInterstitial): InterstitialPreparation {
        val entry = synchronized(lock) {
            // Rejects when another attempt is active or this token already finished.
            if (current != null || pending.token in consumed) return InterstitialPreparation.Pending
            Entry(pending).also { current = it }
        }

        // Registration runs in scope, so it completes even after prepare stops waiting.
        scope.launch {
            val ok = try {
                writes.withLock { repository.registerInterstitial(pending) }
            } catch (failure: CancellationException) {
                throw failure
            } catch (failure: Exception) {
                false
            }
            // durableReady is set before registered completes, so a caller that sees Ready will
            // pass handoff.
            synchronized(lock) {
                entry.durableReady = ok
                if (!ok) entry.aborted = true
            }
            entry.registered.complete(ok)
            if (!ok) {
                synchronized(lock) { entry.aborted = true }
                settle(entry)
            } else if (synchronized(lock) { entry.aborted }) {
                settle(entry)
            }
        }

        val durable = try {
            withTimeoutOrNull(HistoryWriteTimeMs) { entry.registered.await() }
        } catch (failure: CancellationException) {
            abandon(entry)
            throw failure
        }
        return when (durable) {
            true -> InterstitialPreparation.Ready
            false -> InterstitialPreparation.Failed
            // A timeout abandons the attempt; the late register write is still followed by a
            // settlement write.
            null -> {
                abandon(entry)
                InterstitialPreparation.Timeout
            }
        }
    }

    /**
     * One-time transition allowed only after durable registration and before any abort.
     */
    fun handoff(pending: PendingInterstitial): Boolean = synchronized(lock) {
        val entry = current
        if (
            entry == null ||
            entry.pending != pending ||
            !entry.durableReady ||
            entry.aborted ||
            entry.handedOff
        ) {
            return@synchronized false
        }
        entry.handedOff = true
        return@synchronized true
    }

    fun shown(pending: PendingInterstitial) {
        val entry = synchronized(lock) {
            val value = current ?: return
            // Only the first shown after handoff records a time.
            if (value.pending != pending || !value.handedOff || value.shownAt != null) return
            value.shownAt = now()
            value
        }
        settle(entry)
    }

    fun noDisplay(pending: PendingInterstitial) {
        val entry = synchronized(lock) { current?.takeIf { it.pending == pending } } ?: return
        abandon(entry)
    }

    fun interrupted(pending: PendingInterstitial) {
        val entry = synchronized(lock) {
            val value = current?.takeIf { it.pending == pending } ?: return
            if (value.shownAt != null) return
            // Once handed off, the display state is unknown, so the entry stays pending and is
            // marked uncertain instead of abandoned.
            if (value.handedOff) {
                value.uncertain = true
                return
            }
            value
        }
        abandon(entry)
    }

    private fun abandon(entry: Entry) {
        synchronized(lock) { entry.aborted = true }
        settle(entry)
    }

    private fun remember(token: String) {
        consumed += token
        // LinkedHashSet keeps insertion order, so the oldest tokens are dropped to hold at most
        // 256.
        while (consumed.size > 256) consumed.remove(consumed.first())
    }

    private fun settle(entry: Entry) {
        synchronized(lock) {
            // Allows one settlement worker per entry, and only while it is current.
            if (entry.settling || current != entry) return
            entry.settling = true
        }
        scope.launch {
            try {
                // Waiting for registration keeps the settle write from landing before the register
                // write.
                entry.registered.await()
                // Retries the settlement write with growing pauses.
                listOf(0L, 100L, 500L, 2_000L).forEach { delayMs ->
                    if (delayMs > 0) delay(delayMs)
                    val shownAt = synchronized(lock) { entry.shownAt }
                    val saved = try {
                        writes.withLock { repository.settleInterstitial(entry.pending, shownAt) }
                        true
                    } catch (failure: CancellationException) {
                        throw failure
                    } catch (failure: Exception) {
                        false
                    }
                    if (saved) {
                        val cleared = synchronized(lock) {
                            // If shown arrived during the write, the entry is kept and the next
                            // attempt saves the new time.
                            if (entry.shownAt != shownAt) return@synchronized false
                            if (current == entry) current = null
                            remember(entry.pending.token)
                            true
                        }
                        if (cleared) return@launch
                    }
                }
            } finally {
                // Cleared even after all attempts fail, so a later guard or shown call can start
                // settlement again.
                synchronized(lock) { entry.settling = false }
            }
        }
    }

    /**
     * Example: latestShownAt 1000 gives DailyLimit up to 1000 + INTERSTITIAL_DAY_MS - 1 and null
     * from 1000 + INTERSTITIAL_DAY_MS; zero means nothing was shown.
     */
    private fun dailyLimit(history: InterstitialHistory, moment: Long): InterstitialReason? =
        if (history.latestShownAt > 0 && (moment < history.latestShownAt || moment - history.latestShownAt < INTERSTITIAL_DAY_MS)) {
            InterstitialReason.DailyLimit
        } else {
            null
        }

    private fun Long.plusDayCapped(): Long =
        if (this > Long.MAX_VALUE - INTERSTITIAL_DAY_MS) Long.MAX_VALUE else this + INTERSTITIAL_DAY_MS
}

/**
 * Bounds both guard's history work and prepare's wait for registration.
 */
private const val HistoryWriteTimeMs = 250L
