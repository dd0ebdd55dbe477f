/*
 * Exposes the rating as a Flow<Int>; each collect call collects upstream afresh, mapping every
 * snapshot through RatingCollector.
 */
package ru.obvalix.livecamwallpaper.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class RatingFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(RatingCollector(collector))
    }
}
