/*
 * Tracks whether the home screen is showing and, while it is, asks the interactor once for a
 * native entry assignment. The assignment is published through a state flow and mirrored into
 * SavedStateHandle so it survives process recreation. update drives everything. Leaving home bumps
 * a generation counter, cancels the running job and wipes the saved entry, so a late result from
 * an older request is discarded. On construction, a saved active flag makes init call restore,
 * which rebuilds the assignment only when every stored piece is consistent.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host

import androidx.lifecycle.SavedStateHandle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ru.obvalix.livecamwallpaper.domain.interactors.NativePositionInteractor
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeAssignmentSource
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeEntryAssignment
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeParticipation
import ru.obvalix.livecamwallpaper.domain.nativeads.NativePosition
import ru.obvalix.livecamwallpaper.domain.nativeads.NativePositionConfiguration

internal class HomePositionCoordinator(
    private val saved: SavedStateHandle,
    private val scope: CoroutineScope,
    private val interactor: NativePositionInteractor?,
    private val consentAccepted: () -> Boolean,
) {
    private val mutableEntry = MutableStateFlow<NativeEntryAssignment?>(null)
    val entry: StateFlow<NativeEntryAssignment?> = mutableEntry.asStateFlow()
    private var job: Job? = null
    /**
     * Incremented each time home is left; a launched request captures it and drops its result if
     * it changed, covering a result that arrives after cancel was too late to stop it.
     */
    private var generation = 0
    /**
     * Read from saved state so a recreated coordinator that was on home restores its assignment in
     * init.
     */
    private var active = saved.get<Boolean>(ACTIVE) == true
    init {
        if (active) mutableEntry.value = restore()
    }
    /**
     * A request starts only when home is visible, the app is in the foreground, nothing covers it,
     * consent is accepted, no entry exists yet and no job is running.
     */
    fun update(homeVisible: Boolean, foreground: Boolean, covered: Boolean) {
        if (!homeVisible) {
            if (!active) return
            active = false
            saved[ACTIVE] = false
            generation += 1
            job?.cancel()
            mutableEntry.value = null
            clearEntry()
            return
        }
        if (!active) {
            active = true
            saved[ACTIVE] = true
        }
        // An existing entry is kept until home is left, so each home visit requests at most one
        // assignment.
        if (mutableEntry.value != null) return
        if (job?.isActive == true || !foreground || covered || !consentAccepted()) return
        val requestGeneration = generation
        job = scope.launch {
            // Without an interactor a default NativeEntryAssignment is used instead.
            val assignment = interactor?.enterHome(consentAccepted) ?: NativeEntryAssignment()
            // Drop the result if home was left (or consent withdrawn) while the request was running.
            if (!active || requestGeneration != generation || !consentAccepted()) return@launch
            save(assignment)
            mutableEntry.value = assignment
        }
    }
    private fun save(entry: NativeEntryAssignment) {
        // Enums are stored by their string value, which restore maps back through the entries
        // lists.
        saved[POSITION] = entry.configuration.position.value
        saved[SOURCE] = entry.configuration.source.value
        saved[VARIANT] = entry.configuration.variant
        saved[EXPOSURE] = entry.participation?.exposureAtMs
    }
    private fun restore(): NativeEntryAssignment? {
        // Any missing or unknown stored value returns null, leaving the entry empty so the next
        // update requests a new one.
        val position = NativePosition.entries.firstOrNull { it.value == saved.get<String>(POSITION) } ?: return null
        val source = NativeAssignmentSource.entries.firstOrNull { it.value == saved.get<String>(SOURCE) } ?: return null
        val variant = saved.get<String>(VARIANT)
        // Non-remote sources need only position and source; variant and exposure matter only for
        // RemoteMarker.
        if (source != NativeAssignmentSource.RemoteMarker) {
            return NativeEntryAssignment(NativePositionConfiguration(position, source))
        }
        val exposure = saved.get<Long>(EXPOSURE) ?: return null
        if (variant != "A" && variant != "B") return null
        val participation = NativeParticipation(variant, exposure)
        // If the position derived from the saved variant and exposure differs from the saved
        // position, the stored entry is treated as stale.
        if (participation.position != position) return null
        return NativeEntryAssignment(participation.configuration(), participation)
    }
    private fun clearEntry() {
        // Removes only the entry keys; ACTIVE is written separately by update.
        listOf(POSITION, SOURCE, VARIANT, EXPOSURE).forEach { saved.remove<Any>(it) }
    }
    private companion object {
        const val ACTIVE = "native_home_active"
        const val POSITION = "native_entry_position"
        const val SOURCE = "native_entry_source"
        const val VARIANT = "native_entry_variant"
        const val EXPOSURE = "native_entry_exposure_ms"
    }
}
