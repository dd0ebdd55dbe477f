/*
 * Sends analytics events, either with plain string parameters that default to none or with typed
 * values, plus simple and important rating reports.
 */
package ru.obvalix.livecamwallpaper.domain.repository

import ru.obvalix.livecamwallpaper.domain.models.AnalyticsValue
import ru.obvalix.livecamwallpaper.domain.models.AppAnalytics

interface IAnalyticsRepository {
    fun logEvent(name: String, params: Map<String, String> = emptyMap())
    fun logTypedEvent(name: String, params: Map<String, AnalyticsValue>)
    fun sendSimpleRating(appAnalytics: AppAnalytics)
    fun sendImportantRating(appAnalytics: AppAnalytics)
}
