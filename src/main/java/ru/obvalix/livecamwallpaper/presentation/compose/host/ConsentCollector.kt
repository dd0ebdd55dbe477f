package ru.obvalix.livecamwallpaper.presentation.compose.host

import kotlinx.coroutines.flow.FlowCollector

import ru.obvalix.livecamwallpaper.domain.nativeads.NativeConsent

internal class ConsentCollector<T : Any>(
    private val model: MainHostViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        model.persistedConsent = if (value) NativeConsent.Accepted else NativeConsent.Declined
        // While blocked, Declined is always exposed and reported, but the real choice is still
        // persisted.
        model._nativeConsent.value = if (model.consentBlocked) NativeConsent.Declined else model.persistedConsent
        model.measurement?.consent(value = if (model.consentBlocked) false else value)
        // An accepted consent completes a privacy screen still waiting on it, unless a save is in
        // progress.
        if (value && !model.privacySaving) {
            (model.saved.get<Boolean>("host_privacy_required") == true &&
                    model.saved.get<Boolean>("host_privacy_visible") == true).let { waiting ->
                if (waiting) {
                    model.saved["host_privacy_visible"] = false
                    model.emit(HostAction.CompletePrivacy)
                }
            }
        }
    }
}
