/*
 * Passes each non-null native entry assignment from a flow to the view model's measurement
 * attribution, skipping nulls and a missing measurement.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host

import kotlinx.coroutines.flow.FlowCollector
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeEntryAssignment

internal class AttributionCollector(
    private val model: MainHostViewModel,
) : FlowCollector<NativeEntryAssignment?> {
    override suspend fun emit(value: NativeEntryAssignment?) {
        value?.let { model.measurement?.attribution(it) }
    }
}
