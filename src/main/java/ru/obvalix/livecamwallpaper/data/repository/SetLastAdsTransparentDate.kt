/*
 * Overwrites the ADS_TRANSPARENT_DATE value within an edit that is already running.
 */
package ru.obvalix.livecamwallpaper.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.longPreferencesKey

internal suspend fun MutablePreferences.setLastAdsTransparentDate(date: Long) {
    set(longPreferencesKey("ADS_TRANSPARENT_DATE"), date)
}
