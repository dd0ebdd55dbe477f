/*
 * Adapts a Preferences flow into a WallpaperPreferences flow for one mode. Each collect subscribes
 * upstream through a new WallpaperPreferencesMapCollector, so every upstream snapshot yields
 * exactly one mapped value.
 */
package ru.obvalix.livecamwallpaper.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences

internal class WallpaperPreferencesMapFlow(
  private val upstream: Flow<Preferences>,
  private val mode: WallpaperPreferences.Mode,
  private val repository: PreferencesRepository
) : Flow<WallpaperPreferences> {

  override suspend fun collect(collector: FlowCollector<WallpaperPreferences>) {
    upstream.collect(WallpaperPreferencesMapCollector(collector, mode, repository))
  }
}
