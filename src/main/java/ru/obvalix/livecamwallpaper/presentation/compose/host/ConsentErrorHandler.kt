/*
 * Handles a consent failure: cancellation is rethrown so coroutine cancellation still propagates,
 * otherwise consent resets to Unknown and measurement gets false.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host

import java.util.concurrent.CancellationException

import ru.obvalix.livecamwallpaper.domain.nativeads.NativeConsent

internal class ConsentErrorHandler(
    private val model: MainHostViewModel,
) {
    suspend fun handle(e: Throwable) {
        if (e is CancellationException) throw e
        model.persistedConsent = NativeConsent.Unknown
        model.measurement?.consent(false)
        // While blocked, the published value stays as it is.
        if (!model.consentBlocked) model._nativeConsent.value = NativeConsent.Unknown
    }
}
