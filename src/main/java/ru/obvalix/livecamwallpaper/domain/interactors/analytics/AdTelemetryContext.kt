/*
 * Event parameter snapshot, tagged with the consent generation current at capture.
 */
package ru.obvalix.livecamwallpaper.domain.interactors.analytics

import ru.obvalix.livecamwallpaper.domain.models.AnalyticsValue

data class AdTelemetryContext(
    val generation: Long,
    val parameters: Map<String, AnalyticsValue>,
)
