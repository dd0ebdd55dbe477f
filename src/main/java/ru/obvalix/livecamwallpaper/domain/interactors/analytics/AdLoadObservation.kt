/*
 * Holds a load's telemetry context and elapsed start time for duration.
 */
package ru.obvalix.livecamwallpaper.domain.interactors.analytics

data class AdLoadObservation(
    val context: AdTelemetryContext,
    val startedAt: Long,
)
