/*
 * Saves the user's privacy choice through model.privacy and then updates the view model's consent,
 * phase and pending effects. An accepted required choice also records timing, reports a completion
 * event and hands control to beginPrivacyWait instead of resetting state. A decline queues Finish
 * and marks the model closed. Any failure other than cancellation resets the phase, calls
 * actionFailed and may reopen the privacy screen.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host

import java.util.concurrent.CancellationException

import ru.obvalix.livecamwallpaper.domain.models.AnalyticsValue
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeConsent

internal class PrivacyResultHandler(
    private val model: MainHostViewModel,
    private val accepted: Boolean,
    private val required: Boolean,
    private val saveStarted: Long,
) {
    suspend fun run() {
        try {
            if (accepted) {
                model.privacy.acceptPrivacyPolice()
                // Consent state is only updated after a successful acceptance
                model.consentBlocked = false
                model.persistedConsent = NativeConsent.Accepted
                model._nativeConsent.value = NativeConsent.Accepted
                model.measurement?.consent(value = true)
                if (required) {
                    // save_duration_ms is clamped at zero, so a saveStarted of 1200 against saved
                    // 1000 reports 0 rather than -200.
                    val saved = model.elapsedMs()
                    model.acceptanceSavedAt = saved
                    // The same timestamp marks both the save and the start of native readiness
                    // observation.
                    model.nativeReadyObservation = saved
                    model.acceptanceContext = model.measurement?.acceptedContext()
                    model.acceptanceContext?.let { context ->
                        model.measurement?.event(
                            name = "privacy_accept_complete",
                            parameters = mapOf(
                                "save_duration_ms" to AnalyticsValue.Integer(
                                    (saved - saveStarted).coerceAtLeast(0L)
                                ),
                                "native_eligibility" to AnalyticsValue.Text(model.nativeEligibility.value),
                            ),
                            context = context,
                        )
                    }
                }
            } else {
                model.privacy.declinePrivacyPolice()
            }
            when {
                // Returning here leaves privacySaving and the phase as they are, so the reset
                // below only runs for the other cases.
                accepted && required -> return model.beginPrivacyWait()
                else -> {
                    model.privacySaving = false
                    model.mutablePrivacyPhase.value = PrivacyAcceptancePhase.Idle
                    if (!accepted) {
                        // This replaces any pending effects with just Finish.
                        model.pending.value = listOf(HostEffect(HostAction.Finish))
                        model.closed = true
                    }
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            model.privacySaving = false
            model.mutablePrivacyPhase.value = PrivacyAcceptancePhase.Idle
            model.actionFailed()
            // The screen is shown again unless an accepted required save failed; its argument is
            // true only when privacy is not required.
            if (!required || !accepted) model.showPrivacy(!required)
        }
    }
}
