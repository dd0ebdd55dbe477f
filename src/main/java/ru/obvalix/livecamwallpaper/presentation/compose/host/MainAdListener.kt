/*
 * Callbacks for an ad being shown, dismissed or failing to show; by default, impression data is
 * ignored.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host

import ru.obvalix.livecamwallpaper.domain.interactors.analytics.MeasuredImpression

interface MainAdListener {
    fun onAdShown()
    fun onAdDismissed()
    fun onAdFailedToShow()
    fun onAdImpression(data: MeasuredImpression) = Unit
}
