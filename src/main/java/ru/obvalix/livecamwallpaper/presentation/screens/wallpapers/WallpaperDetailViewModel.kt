/*
 * Keeps the wallpaper settings for one wallpaper mode and shows each edit at once, before it is
 * saved. Each edit from update becomes a PendingWrite, which is kept in pendingWrites and sent
 * through the writes channel. One coroutine saves these writes in order. A second coroutine
 * collects stored preferences into persisted and drops the pending writes the store has caught up
 * with. refreshPreferences shows the newest pending value, or the stored one if none is pending,
 * and edits do nothing until init has run and a first value has arrived.
 */
package ru.obvalix.livecamwallpaper.presentation.screens.wallpapers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import ru.obvalix.livecamwallpaper.domain.interactors.PreferencesInteractor
import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences

class WallpaperDetailViewModel(
    private val interactor: PreferencesInteractor
) : ViewModel() {

    /**
     * Set by the first init call; a later init with the same mode returns, and one with another
     * mode throws.
     */
    private var initializedMode: WallpaperPreferences.Mode? = null
    private val _preferences = MutableStateFlow<WallpaperPreferences?>(null)
    val preferences: StateFlow<WallpaperPreferences?> = _preferences.asStateFlow()
    /**
     * Counts emissions from the store; each write records this count when it is made, so the
     * writer can tell whether the store has emitted since.
     */
    private var observedRevision = 0L
    private val persisted = MutableStateFlow<WallpaperPreferences?>(null)
    private val pendingWrites = ArrayDeque<PendingWrite>()
    // Writes are saved one by one, in the order they were made
    private val writes = Channel<PendingWrite>(Channel.UNLIMITED)

    fun init(mode: WallpaperPreferences.Mode) {
        val oldMode = initializedMode
        if (oldMode != null) {
            require(oldMode == mode) { "Одна ViewModel должна принадлежать одному режиму обоев" }
            return
        }

        initializedMode = mode
        viewModelScope.launch {
            interactor.getWallpaperPreferences(mode).distinctUntilChanged().collect { preferences ->
                observedRevision += 1
                persisted.value = preferences
                // Example: pending [A, B], both started, and the store emits A, so the index is 0,
                // A is removed and B stays shown.
                val completedPrefix = pendingWrites.indexOfLast { write ->
                    write.started && write.preferences == preferences
                }
                if (completedPrefix >= 0) {
                    repeat(completedPrefix + 1) { pendingWrites.removeFirst() }
                } else if (pendingWrites.none { !it.completed }) {
                    pendingWrites.clear()
                } else {
                    // The emission matches no started write while some are still unfinished, so
                    // all are kept and the newest stays shown.
                    refreshPreferences()
                    return@collect
                }
                refreshPreferences()
            }
        }
        viewModelScope.launch {
            for (write in writes) {
                write.started = true
                // A failed write is dropped so later writes are still saved
                try {
                    interactor.saveWallpaperParam(write.preferences)
                    write.completed = true
                    // Removes the head only if the store has already emitted its value; otherwise
                    // the collector removes it later.
                    if (pendingWrites.firstOrNull() == write && persisted.value == write.preferences) {
                        pendingWrites.removeFirst()
                    }
                    val newestWrite = pendingWrites.lastOrNull()
                    // Every write is saved and the store has emitted since the newest one was
                    // made, yet no write matches the stored value, so the store has settled
                    // elsewhere and the pending values are dropped.
                    if (
                        newestWrite != null &&
                        pendingWrites.all { it.completed } &&
                        observedRevision > newestWrite.observedRevision &&
                        pendingWrites.none { it.preferences == persisted.value }
                    ) {
                        pendingWrites.clear()
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // On refresh, the screen falls back to a later write or to the stored value.
                    pendingWrites.remove(write)
                }
                refreshPreferences()
            }
        }
    }

    fun onWallpaperSettingFocusChanged(isFocus: Boolean) {
        update { it.copy(isFocus = isFocus) }
    }

    fun onWallpaperSettingTripleClickChanged(isTripleClickToPhoto: Boolean) {
        if (initializedMode != WallpaperPreferences.Mode.Transparent) return
        update { it.copy(isTripleClickToPhoto = isTripleClickToPhoto) }
    }

    private fun refreshPreferences() {
        _preferences.value = pendingWrites.lastOrNull()?.preferences ?: persisted.value
    }

    private fun update(action: (WallpaperPreferences) -> WallpaperPreferences) {
        // Does nothing before the first stored value arrives.
        val current = _preferences.value ?: return
        val updated = action(current)
        if (updated == current) return
        val write = PendingWrite(updated, observedRevision)
        pendingWrites.addLast(write)
        // Show the pending value right away, before it is saved
        _preferences.value = updated
        // An unlimited channel accepts every send while it is open, so a failed send throws
        // IllegalStateException.
        check(writes.trySend(write).isSuccess)
    }

    private class PendingWrite(
        val preferences: WallpaperPreferences,
        val observedRevision: Long
    ) {
        var started: Boolean = false
        var completed: Boolean = false
    }
}
