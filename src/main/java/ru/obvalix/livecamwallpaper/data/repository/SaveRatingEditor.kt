/*
 * An edit callback that, when invoked with an edit's mutable preferences, stores the given rating
 * under the int key "rating".
 */
package ru.obvalix.livecamwallpaper.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.intPreferencesKey

private class SaveRatingEditor(private val rating: Int) {

  @Suppress("unused")
  suspend operator fun invoke(preferences: MutablePreferences) {
    preferences[intPreferencesKey("rating")] = rating
  }
}
