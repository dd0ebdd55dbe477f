/*
 * Sorts impression revenue into missing, malformed or available, then turns the result into
 * analytics parameters keyed by revenue_status.
 */
package ru.obvalix.livecamwallpaper.domain.models

sealed interface ImpressionRevenue {
    data object Missing : ImpressionRevenue
    data object Malformed : ImpressionRevenue
    data class Available(val value: Double, val currency: String) : ImpressionRevenue {
        /**
         * Repeats the checks in from, so calling the constructor directly with bad input throws
         * IllegalArgumentException instead of yielding Malformed.
         */
        init {
            require(value.isFinite() && value >= 0)
            require(currency.matches(Regex("[A-Z]{3}")))
            require(currency in reportingCurrencies)
        }
    }

    companion object {
        fun from(value: Double?, currency: String?): ImpressionRevenue {
            // Only both values null counts as Missing; one null alone is Malformed, e.g. value 1.5
            // with a null currency.
            if (value == null && currency == null) return Missing
            if (
                value == null || !value.isFinite() || value < 0 || currency == null
            ) return Malformed

            if (!currency.matches(Regex("[A-Z]{3}"))) return Malformed

            if (currency !in reportingCurrencies) return Malformed

            return Available(value, currency)
        }
    }

    /**
     * Available adds value and currency beside the status; the other two cases carry only the
     * status.
     */
    fun parameters(): Map<String, AnalyticsValue> =
        when (this) {
            is Available -> mapOf(
                "revenue_status" to AnalyticsValue.Text("available"),
                "value" to AnalyticsValue.Decimal(value),
                "currency" to AnalyticsValue.Text(currency),
            )

            Malformed -> mapOf("revenue_status" to AnalyticsValue.Text("malformed"))
            Missing -> mapOf("revenue_status" to AnalyticsValue.Text("missing"))
        }
}
