/*
 * Converts each Preferences snapshot into a WallpaperPreferences for the fixed mode and emits it
 * downstream. It reads per-mode boolean keys built by the repository.
 */
package ru.obvalix.livecamwallpaper.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector
import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences

internal class WallpaperPreferencesMapCollector(
  private val downstream: FlowCollector<WallpaperPreferences>,
  private val mode: WallpaperPreferences.Mode,
  private val repository: PreferencesRepository
) : FlowCollector<Preferences> {

  override suspend fun emit(value: Preferences) {
    downstream.emit(
      WallpaperPreferences(
        mode,
        value[repository.getBooleanKey(mode, "FOCUS")] ?: true,
        value[repository.getBooleanKey(mode, "TRIPLE_CLICK_PHOTO")]
      )
    )
  }
}
