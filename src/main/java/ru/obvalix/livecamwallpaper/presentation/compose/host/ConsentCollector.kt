/*
 * Applies each consent boolean from a flow to the view model, publishing and reporting it as
 * declined while consent is blocked.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host

import kotlinx.coroutines.flow.FlowCollector

import ru.obvalix.livecamwallpaper.domain.nativeads.NativeConsent

internal class ConsentCollector(
    private val model: MainHostViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        model.persistedConsent = if (value) NativeConsent.Accepted else NativeConsent.Declined
        model._nativeConsent.value = if (model.consentBlocked) NativeConsent.Declined else model.persistedConsent
        model.measurement?.consent(value = if (model.consentBlocked) false else value)
        // Only an acceptance arriving outside a privacy save closes the privacy screen, and only
        // when it is both required and visible; clearing the visible flag first means a repeated
        // true value finds it false and does not emit CompletePrivacy again.
        if (value && !model.privacySaving) {
            if (model.saved.get<Boolean>(MainHostViewModel.PRIVACY_REQUIRED) == true &&
                model.saved.get<Boolean>(MainHostViewModel.PRIVACY_VISIBLE) == true
            ) {
                model.saved[MainHostViewModel.PRIVACY_VISIBLE] = false
                model.emit(HostAction.CompletePrivacy)
            }
        }
    }
}
