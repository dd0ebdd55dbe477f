/*
 * Lazily builds, on first access, the set of currency codes the JVM knows.
 */
@file:JvmName("AnalyticsValueKt")

package ru.obvalix.livecamwallpaper.domain.models

import java.util.Currency

internal val reportingCurrencies: Set<String> by lazy {
    Currency.getAvailableCurrencies()
        .filter { it.defaultFractionDigits >= 0 }
        .map { it.currencyCode }
        .toSet()
}
