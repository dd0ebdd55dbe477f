/*
 * Describes one ad impression's revenue, precision and source; unset fields mean missing revenue,
 * no precision and source "yandex".
 */
package ru.obvalix.livecamwallpaper.domain.interactors.analytics

import ru.obvalix.livecamwallpaper.domain.models.ImpressionRevenue

data class MeasuredImpression(
    val revenue: ImpressionRevenue = ImpressionRevenue.Missing,
    val precision: RevenuePrecision? = null,
    val source: String = "yandex",
    val sdkOccurrenceAtMs: Long? = null,
)
