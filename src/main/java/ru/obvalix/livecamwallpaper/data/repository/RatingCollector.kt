/*
 * Turns each DataStore Preferences snapshot into the Int stored under the "rating" key and
 * forwards it to the wrapped downstream collector.
 */
package ru.obvalix.livecamwallpaper.data.repository

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey

internal class RatingCollector(
    private val collector: FlowCollector<Int>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        value[intPreferencesKey("rating")].let {
            // An absent rating emits 0, so downstream never sees null.
            collector.emit(it ?: 0)
        }
    }
}
