/*
 * Sends a user's rating to the repository as either important or simple, depending on the attached
 * message.
 */
package ru.obvalix.livecamwallpaper.domain.interactors.analytics

import ru.obvalix.livecamwallpaper.domain.models.AppAnalytics
import ru.obvalix.livecamwallpaper.domain.repository.IAnalyticsRepository

class RatingAnalyticsInteractor(private val repository: IAnalyticsRepository) {

    fun sendRating(appAnalytics: AppAnalytics) {
        if (isImportant(appAnalytics)) {
            repository.sendImportantRating(appAnalytics)
        } else {
            repository.sendSimpleRating(appAnalytics)
        }
    }

    private fun isImportant(appAnalytics: AppAnalytics): Boolean {
        // A null message counts as length 0, so only 11 or more characters is important; exactly
        // 10 is simple.
        return (appAnalytics.userMessage?.length ?: 0) > 10
    }

}
