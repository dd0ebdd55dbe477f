/*
 * Sends a rating through the repository, using the important call when the user message exceeds
 * ten characters and the simple call otherwise.
 */
package ru.obvalix.livecamwallpaper.domain.interactors

import ru.obvalix.livecamwallpaper.domain.models.AppAnalytics
import ru.obvalix.livecamwallpaper.domain.repository.IAnalyticsRepository

class AnalyticsInteractor(private val repository: IAnalyticsRepository) {

    fun sendRating(appAnalytics: AppAnalytics) {
        if (isImportant(appAnalytics))
            repository.sendImportantRating(appAnalytics)
        else
            repository.sendSimpleRating(appAnalytics)
    }

    /**
     * A null message counts as 0 characters.
     */
    private fun isImportant(appAnalytics: AppAnalytics): Boolean = appAnalytics.userMessage?.length ?: 0 > 10
}
