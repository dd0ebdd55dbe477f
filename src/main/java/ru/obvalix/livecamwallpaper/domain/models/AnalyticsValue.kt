/*
 * Typed analytics parameter values: text, whole numbers or decimals.
 */
package ru.obvalix.livecamwallpaper.domain.models

sealed interface AnalyticsValue {
    data class Text(val value: String) : AnalyticsValue
    data class Integer(val value: Long) : AnalyticsValue
    data class Decimal(val value: Double) : AnalyticsValue {
        init {
            // NaN or infinite values fail here with IllegalArgumentException.
            require(value.isFinite())
        }
    }
}
