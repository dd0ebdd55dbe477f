/*
 * Turns each DataStore Preferences snapshot into a Long read from the ADS_MIRROR_DATE key and
 * passes it to the wrapped downstream collector.
 */
package ru.obvalix.livecamwallpaper.data.repository

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey

internal class LastAdsMirrorDateCollector(
    private val collector: FlowCollector<Long>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        value[longPreferencesKey("ADS_MIRROR_DATE")].let {
            // An absent key emits 0, so downstream never sees null.
            collector.emit(it ?: 0)
        }
    }
}
