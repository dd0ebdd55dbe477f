package ru.obvalix.livecamwallpaper.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector
import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences

internal class WallpaperPreferencesMapCollector<T>(
  private val downstream: FlowCollector<WallpaperPreferences>,
  private val mode: WallpaperPreferences.Mode,
  private val repository: PreferencesRepository
) : FlowCollector<T> {

  override suspend fun emit(value: T) {
    val preferences = value as Preferences
    // Keys are resolved per mode. FOCUS defaults to true when unset, but TRIPLE_CLICK_PHOTO has no
    // default, so a missing key reaches WallpaperPreferences as null.
    val wallpaperPreferences = WallpaperPreferences(
      mode,
      preferences[repository.getBooleanKey(mode, "FOCUS")] ?: true,
      preferences[repository.getBooleanKey(mode, "TRIPLE_CLICK_PHOTO")]
    )
    downstream.emit(wallpaperPreferences)
  }
}
