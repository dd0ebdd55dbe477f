/*
 * Thin domain layer over the preferences repository for wallpaper settings and the app rating:
 * each method forwards its argument unchanged and either returns the repository's flow or suspends
 * for its write.
 */
package ru.obvalix.livecamwallpaper.domain.interactors

import kotlinx.coroutines.flow.Flow

import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences
import ru.obvalix.livecamwallpaper.domain.repository.IPreferencesRepository

class PreferencesInteractor(
    private val repository: IPreferencesRepository
) {

    fun getWallpaperPreferences(mode: WallpaperPreferences.Mode): Flow<WallpaperPreferences> {
        return repository.getWallpaperPreferences(mode)
    }

    suspend fun saveWallpaperParam(preferences: WallpaperPreferences) {
        repository.saveWallpaperPreferences(preferences)
    }

    fun getRating(): Flow<Int> {
        return repository.getRating()
    }

    suspend fun saveRating(rating: Int) {
        repository.saveRating(rating)
    }
}
