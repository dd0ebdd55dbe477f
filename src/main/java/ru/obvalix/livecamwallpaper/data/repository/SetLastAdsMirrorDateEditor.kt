/*
 * An edit callback that overwrites ADS_MIRROR_DATE with the given value, which
 * ObserveInstallAttemptEditor reads as one of its legacy dates.
 */
package ru.obvalix.livecamwallpaper.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.longPreferencesKey

private class SetLastAdsMirrorDateEditor(private val date: Long) {

  @Suppress("unused")
  suspend operator fun invoke(preferences: MutablePreferences) {
    preferences[longPreferencesKey("ADS_MIRROR_DATE")] = date
  }
}
