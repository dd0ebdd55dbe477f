/*
 * Decides which native-ad position configuration the home screen gets on entry by combining the
 * remote feature configuration with a participation record kept in preferences. A stored
 * participation that has not ended wins over the current configuration, while an ended experiment
 * closes the record. Only a remote-marker configuration enrolls a new participant, and an exposure
 * event is logged only for a newly created enrollment. Any failure other than cancellation yields
 * an empty assignment.
 */
package ru.obvalix.livecamwallpaper.domain.interactors

import java.util.concurrent.CancellationException

import ru.obvalix.livecamwallpaper.domain.FeatureChecker
import ru.obvalix.livecamwallpaper.domain.models.AnalyticsValue
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeAssignmentSource
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeEntryAssignment
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeParticipation
import ru.obvalix.livecamwallpaper.domain.repository.IAnalyticsRepository
import ru.obvalix.livecamwallpaper.domain.repository.IPreferencesRepository

class NativePositionInteractor(
    private val preferences: IPreferencesRepository,
    private val features: FeatureChecker,
    private val analytics: IAnalyticsRepository,
    private val store: String,
    private val trafficType: String,
    private val allowExperiment: Boolean = true,
    private val now: () -> Long = System::currentTimeMillis
) {

    /**
     * canEmit is a callback rather than a flag, so it is checked at the moment of logging and only
     * on that path.
     */
    suspend fun enterHome(canEmit: () -> Boolean): NativeEntryAssignment {
        // When the experiment is disallowed, preferences are neither read nor written.
        if (!allowExperiment) return NativeEntryAssignment()

        return try {
            val configuration = features.nativePosition()
            val participation = preferences.readNativeParticipation()

            // An ended experiment takes priority even over an active participant: the stored
            // record is closed, and the live configuration is returned without any participation.
            if (configuration.experimentEnded) {
                preferences.endNativeParticipation()
                return NativeEntryAssignment(configuration = configuration)
            }

            // An active participant keeps the configuration derived from its stored record,
            // whatever the remote now says, so the assignment stays stable across entries.
            if (participation != null && !participation.ended) {
                return NativeEntryAssignment(
                    participation = participation,
                    configuration = participation.configuration()
                )
            }

            // A participant whose record has ended is not enrolled again while the remote marker
            // is still the source.
            if (participation != null && participation.ended &&
                configuration.source == NativeAssignmentSource.RemoteMarker
            ) {
                return NativeEntryAssignment()
            }

            // A configuration from any other source is passed through without touching
            // preferences.
            if (configuration.source != NativeAssignmentSource.RemoteMarker) {
                return NativeEntryAssignment(configuration = configuration)
            }

            // A marker without a variant cannot enroll anyone.
            val variant = configuration.variant ?: return NativeEntryAssignment()
            val enrollment = preferences.enrollNativeParticipation(
                NativeParticipation(variant, now())
            )
            val active = enrollment.participant
            // The repository may hand back a participant that has already ended, and that
            // participant gets no assignment.
            if (active.ended) return NativeEntryAssignment()
            // Because && short-circuits, canEmit is called only for an enrollment that was newly
            // created.
            if (enrollment.created && canEmit()) {
                // Analytics failures must not affect the assignment
                try {
                    analytics.logTypedEvent(
                        "native_position_exposure",
                        mapOf(
                            "measurement_schema" to AnalyticsValue.Text("1"),
                            "store" to AnalyticsValue.Text(store),
                            "traffic_type" to AnalyticsValue.Text(trafficType),
                            "experiment_label" to AnalyticsValue.Text("native_position_v1"),
                            "variant" to AnalyticsValue.Text(active.variant),
                            "native_position" to AnalyticsValue.Text(active.position.value),
                            "assignment_source" to AnalyticsValue.Text(
                                NativeAssignmentSource.RemoteMarker.value
                            ),
                            "exposure_at_ms" to AnalyticsValue.Integer(active.exposureAtMs)
                        )
                    )
                } catch (e: RuntimeException) {
                }
            }
            NativeEntryAssignment(
                participation = active,
                configuration = active.configuration()
            )
        } catch (e: CancellationException) {
            // Cancellation is rethrown before the generic catch, so coroutine cancellation
            // propagates instead of turning into an empty assignment.
            throw e
        } catch (e: Exception) {
            NativeEntryAssignment()
        }
    }
}
