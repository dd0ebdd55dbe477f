/*
 * Turns a raw Yandex impression JSON string into a MeasuredImpression and classifies load failure
 * descriptions. The decoder prefers revenueUSD over revenue plus currency, maps precision to a
 * RevenuePrecision, and buckets the network into an adapter label. Any exception thrown while
 * decoding yields Malformed revenue.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host

import ru.obvalix.livecamwallpaper.domain.interactors.analytics.AdFailure
import ru.obvalix.livecamwallpaper.domain.interactors.analytics.MeasuredImpression
import ru.obvalix.livecamwallpaper.domain.interactors.analytics.RevenuePrecision
import ru.obvalix.livecamwallpaper.domain.models.ImpressionRevenue
import org.json.JSONObject

internal fun decodeYandexImpression(raw: String?): MeasuredImpression {
    // Null or blank input yields a default MeasuredImpression rather than Malformed.
    if (raw.isNullOrBlank()) {
        return MeasuredImpression()
    }
    // Oversized payloads are treated as malformed without being parsed.
    if (raw.length > 16_384) {
        return MeasuredImpression(ImpressionRevenue.Malformed)
    }
    return try {
        val root = JSONObject(raw)
        // Blank text and the text null both count as absent, because optString returns text for
        // missing fields and for JSON nulls.
        val isoUsd = root.optString("revenueUSD").takeIf {
            it.isNotBlank() && it != "null"
        }
        // The revenue field is read only when revenueUSD is absent; for example,
        // {"revenue":"0.5","currency":"RUB"} passes 0.5 and RUB to ImpressionRevenue.from.
        val rawValue = isoUsd ?: root.optString("revenue").takeIf {
            it.isNotBlank() && it != "null"
        }
        // Currency is forced to USD whenever revenueUSD was used, and any currency field is then
        // ignored.
        val currency = when {
            isoUsd != null -> "USD"

            else -> root.optString("currency")
                .takeIf { it.isNotBlank() && it != "null" }
        }
        // A value that is present but not numeric, such as "abc", is Malformed; a missing value
        // passes null to ImpressionRevenue.from.
        val revenue = when {
            rawValue != null && rawValue.toDoubleOrNull() == null ->
                ImpressionRevenue.Malformed

            else -> ImpressionRevenue.from(rawValue?.toDoubleOrNull(), currency)
        }
        // An unrecognized precision string maps to Unknown, while an absent one stays null.
        val precision = root.optString("precision").takeIf {
            it.isNotBlank() && it != "null"
        }?.let { value ->
            RevenuePrecision.entries.find { it.value == value }
                ?: RevenuePrecision.Unknown
        }
        // A missing network object or name gives an empty string, which then counts as yandex.
        val network =
            root.optJSONObject("network")?.optString("name") ?: ""
        // A missing, blank or Yandex network counts as "yandex"; any other
        // network is bucketed as "mediated_unknown".
        val adapter = when {
            network.isBlank() ||
                    network.equals("yandex", ignoreCase = true) -> "yandex"

            else -> "mediated_unknown"
        }
        MeasuredImpression(
            revenue,
            precision,
            adapter,
        )
    } catch (_: Exception) {
        // A JSON syntax error or any other exception falls back to Malformed revenue.
        MeasuredImpression(ImpressionRevenue.Malformed)
    }
}

/**
 * Only the exact text NoAdsAvailable counts as no fill; any other description, including the same
 * word in different casing, counts as an SDK failure.
 */
internal fun classifyYandexLoadFailure(description: String): AdFailure =
    if (description == "NoAdsAvailable") AdFailure.NoFill else AdFailure.Sdk
