/*
 * Stores isAccept under the PRIVACY_POLICE boolean key within an edit that is already running.
 */
package ru.obvalix.livecamwallpaper.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey

internal suspend fun MutablePreferences.setPrivacyPolice(isAccept: Boolean) {
    set(booleanPreferencesKey("PRIVACY_POLICE"), isAccept)
}
