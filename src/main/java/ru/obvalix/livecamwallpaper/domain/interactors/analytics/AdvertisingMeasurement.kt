/*
 * Records ad load results and ad impressions as analytics events, and only while consent is
 * accepted. capture builds shared parameters from store, traffic and the current native-position
 * assignment, and stamps them with a generation counter. Withdrawing consent raises the counter
 * and clears state, so event drops contexts captured earlier. A display first calls present, which
 * stores a record under a token. It then ends in impression, which logs it at most once, or in
 * abandon. Unknown or expired tokens and capacity evictions are reported as rate-limited
 * diagnostics.
 */
package ru.obvalix.livecamwallpaper.domain.interactors.analytics

import java.util.UUID

import ru.obvalix.livecamwallpaper.domain.models.AnalyticsValue
import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeAssignmentSource
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeEntryAssignment
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeParticipation
import ru.obvalix.livecamwallpaper.domain.nativeads.NativePositionConfiguration
import ru.obvalix.livecamwallpaper.domain.repository.IAnalyticsRepository

/**
 * wallMs supplies the wall-clock timestamps that are reported, while elapsedMs is a monotonic
 * millisecond clock used for durations, lag and retention.
 */
class AdvertisingMeasurement(
    private val repository: IAnalyticsRepository,
    private val store: String,
    private val traffic: String,
    private val wallMs: () -> Long = System::currentTimeMillis,
    private val elapsedMs: () -> Long = { System.nanoTime() / 1_000_000L },
) {
    // Pending display: its context with ad parameters, its wall and elapsed times at present, and
    // settled, which is set once its impression has been logged.
    private data class Presentation(
        val context: AdTelemetryContext,
        val wall: Long,
        val elapsed: Long,
        var settled: Boolean = false,
    )

    // Per-reason window: its start on the elapsed clock and the callbacks counted since the last
    // report.
    private data class Diagnostic(var since: Long, var count: Long)

    private var accepted = false
    // Raised on each consent withdrawal, so contexts captured before it fail the generation check
    // in event and isCurrent.
    private var generation = 0L
    private var assignment = NativeEntryAssignment()
    // Insertion order makes the first key the oldest presentation, which present evicts at
    // capacity.
    private val presentations = linkedMapOf<String, Presentation>()
    private val diagnostics = mutableMapOf<String, Diagnostic>()

    @Synchronized
    fun consent(value: Boolean) {
        // A withdrawal invalidates all outstanding contexts and discards pending presentations and
        // counters. Granting consent leaves the generation unchanged.
        if (!value) {
            generation++
            presentations.clear()
            diagnostics.clear()
        }
        accepted = value
    }

    @Synchronized
    fun attribution(entry: NativeEntryAssignment) { assignment = entry }

    @Synchronized
    fun acceptedContext(): AdTelemetryContext? = capture().takeIf { accepted }

    @Synchronized
    fun isCurrent(context: AdTelemetryContext): Boolean =
        accepted && context.generation == generation

    // Reads the same monotonic clock used for load durations and retention.
    fun elapsedNow(): Long = elapsedMs()

    @Synchronized
    fun restoreParticipation(participant: NativeParticipation) {
        // An ended participation falls back to a remote-config assignment that keeps the current
        // position with no participation; otherwise the participation supplies its own
        // configuration.
        assignment = if (participant.ended) {
            NativeEntryAssignment(
                NativePositionConfiguration(assignment.configuration.position, NativeAssignmentSource.RemoteConfig),
            )
        } else {
            NativeEntryAssignment(participant.configuration(), participant)
        }
    }

    @Synchronized
    fun capture(): AdTelemetryContext {
        // These keys start every event logged here, because event merges the context's parameters
        // under its own.
        val parameters = mutableMapOf<String, AnalyticsValue>(
            "measurement_schema" to AnalyticsValue.Text("1"),
            "store" to AnalyticsValue.Text(store),
            "traffic_type" to AnalyticsValue.Text(traffic),
            "native_position" to AnalyticsValue.Text(assignment.configuration.position.value),
            "assignment_source" to AnalyticsValue.Text(assignment.configuration.source.value),
        )
        // Experiment fields appear only while the participation has not ended.
        assignment.participation?.takeIf { !it.ended }?.let {
            parameters["experiment_label"] = AnalyticsValue.Text("native_position_v1")
            parameters["variant"] = AnalyticsValue.Text(it.variant)
            parameters["exposure_at_ms"] = AnalyticsValue.Integer(it.exposureAtMs)
        }
        return AdTelemetryContext(generation, parameters.toMap())
    }

    @Synchronized
    fun event(
        name: String,
        parameters: Map<String, AnalyticsValue>,
        context: AdTelemetryContext = capture(),
    ) {
        // Drops the event when consent is off or the context is stale, e.g. one captured at
        // generation 2 after a withdrawal raised it to 3.
        if (!accepted || context.generation != generation) return
        try {
            // With map plus, event-specific values replace context keys of the same name, and
            // runtime exceptions from the repository are swallowed here.
            repository.logTypedEvent(name, context.parameters + parameters)
        } catch (e: RuntimeException) {
        }
    }

    fun loadStarted(format: String, placement: String): AdLoadObservation {
        val context = capture()
        return AdLoadObservation(
            context.copy(parameters = context.parameters + mapOf(
                "ad_format" to AnalyticsValue.Text(format),
                "placement" to AnalyticsValue.Text(placement),
            )),
            elapsedMs(),
        )
    }

    // Duration uses the elapsed clock: a start at 10_000 and a finish at 10_450 give 450, and a
    // negative difference becomes 0. A withdrawal between start and finish drops the event,
    // because the observation's context is reused.
    fun loadFinished(observation: AdLoadObservation, outcome: String, failure: AdFailure? = null) {
        val parameters = mutableMapOf<String, AnalyticsValue>(
            "outcome" to AnalyticsValue.Text(outcome),
            "duration_ms" to AnalyticsValue.Integer(
                (elapsedMs() - observation.startedAt).coerceAtLeast(0L),
            ),
        )
        failure?.let {
            parameters["failure_stage"] = AnalyticsValue.Text("ad_load")
            parameters["error_category"] = AnalyticsValue.Text(it.value)
        }
        event("ad_load_result", parameters, observation.context)
    }

    @Synchronized
    fun present(
        format: String,
        placement: String,
        operation: String? = null,
        mode: WallpaperPreferences.Mode? = null,
    ): String? {
        // Without consent no token is issued, and impression ignores a null token.
        if (!accepted) return null
        val elapsed = elapsedMs()
        // Purges records at least 24 hours old by the elapsed clock, before the capacity check.
        presentations.entries.removeAll { elapsed - it.value.elapsed >= RETENTION_MS }
        // At 256 records the oldest is evicted and reported as a capacity diagnostic.
        if (presentations.size >= CAPACITY) {
            presentations.remove(presentations.keys.first())
            unresolved("capacity")
        }
        val context = capture()
        val parameters = context.parameters.toMutableMap().apply {
            put("ad_format", AnalyticsValue.Text(format))
            put("placement", AnalyticsValue.Text(placement))
            operation?.let { put("operation_id", AnalyticsValue.Text(it)) }
            mode?.let { put("mode", AnalyticsValue.Text(it.name)) }
        }
        val token = UUID.randomUUID().toString()
        // Both clocks are kept: the wall time for reported timestamps and the elapsed time for lag
        // and expiry.
        presentations[token] = Presentation(
            context.copy(parameters = parameters.toMap()),
            wallMs(),
            elapsed,
        )
        return token
    }

    @Synchronized
    fun impression(token: String?, data: MeasuredImpression) {
        if (!accepted || token == null) return
        val presentation = presentations[token] ?: return unresolved("unknown_token")
        // Expiry is checked again here, because purging runs only inside present.
        if (elapsedMs() - presentation.elapsed >= RETENTION_MS) {
            presentations.remove(token)
            return unresolved("expired")
        }
        // settled is set before logging, so a repeated callback for the same token logs nothing.
        if (presentation.settled || presentation.context.generation != generation) return
        presentation.settled = true
        // Without an SDK time, occurrence falls back to the presentation wall time, and
        // occurrence_source records which one was used.
        val occurrence = data.sdkOccurrenceAtMs ?: presentation.wall
        val parameters = mutableMapOf<String, AnalyticsValue>(
            "ad_platform" to AnalyticsValue.Text("Yandex"),
            "ad_source" to AnalyticsValue.Text(if (data.source == "yandex") "yandex" else "mediated_unknown"),
            "presentation_at_ms" to AnalyticsValue.Integer(presentation.wall),
            "callback_at_ms" to AnalyticsValue.Integer(wallMs()),
            "callback_lag_ms" to AnalyticsValue.Integer(
                (elapsedMs() - presentation.elapsed).coerceAtLeast(0L),
            ),
            "occurrence_at_ms" to AnalyticsValue.Integer(occurrence),
            "occurrence_source" to AnalyticsValue.Text(
                if (data.sdkOccurrenceAtMs == null) "presentation_proxy" else "sdk",
            ),
        )
        // Revenue parameters are added last and overwrite any key of the same name.
        data.revenue.parameters().forEach(parameters::put)
        data.precision?.let { parameters["revenue_precision"] = AnalyticsValue.Text(it.value) }
        event("ad_impression", parameters, presentation.context)
    }

    @Synchronized
    fun abandon(token: String?) { token?.let(presentations::remove) }

    // The first report of a reason logs a count of 1 and opens a window at count 0. Later reports
    // count up and are logged once 60 s have passed. For example, reports at 0, 10 s, 30 s and 70
    // s log 1 at 0 and 3 at 70 s, and the window restarts at 70 s. Only synchronized callers reach
    // this.
    private fun unresolved(reason: String) {
        val now = elapsedMs()
        val item = diagnostics[reason]
        if (item == null) {
            diagnostics[reason] = Diagnostic(now, 0L)
            event(
                "ad_settlement_unresolved",
                mapOf(
                    "reason" to AnalyticsValue.Text(reason),
                    "callback_count" to AnalyticsValue.Integer(1L),
                ),
            )
        } else {
            item.count++
            if (now - item.since >= 60_000L) {
                event(
                    "ad_settlement_unresolved",
                    mapOf(
                        "reason" to AnalyticsValue.Text(reason),
                        "callback_count" to AnalyticsValue.Integer(item.count),
                    ),
                )
                item.since = now
                item.count = 0L
            }
        }
    }

    companion object {
        const val CAPACITY = 256
        /**
         * 24 hours in milliseconds, i.e. 86_400_000.
         */
        const val RETENTION_MS = 24L * 60L * 60L * 1_000L
    }
}
