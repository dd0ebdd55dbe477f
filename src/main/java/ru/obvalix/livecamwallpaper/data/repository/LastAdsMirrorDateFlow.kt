/*
 * Exposes the mirror date as a Flow<Long>; each collect call collects upstream afresh, mapping
 * every preferences snapshot through LastAdsMirrorDateCollector.
 */
package ru.obvalix.livecamwallpaper.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class LastAdsMirrorDateFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(LastAdsMirrorDateCollector(collector))
    }
}
