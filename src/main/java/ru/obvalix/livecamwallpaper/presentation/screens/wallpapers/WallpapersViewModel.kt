/*
 * Backs the wallpapers screen's rating: it exposes the stored rating as a flow, and on send it
 * reports an analytics event and stores the new rating.
 */
package ru.obvalix.livecamwallpaper.presentation.screens.wallpapers

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import ru.obvalix.livecamwallpaper.BuildConfig
import ru.obvalix.livecamwallpaper.domain.interactors.PreferencesInteractor
import ru.obvalix.livecamwallpaper.domain.interactors.analytics.RatingAnalyticsInteractor
import ru.obvalix.livecamwallpaper.domain.models.AppAnalytics

class WallpapersViewModel(
    private val preferencesInteractor: PreferencesInteractor,
    private val ratingInteractor: RatingAnalyticsInteractor,
) : ViewModel() {
    /**
     * Built on first read, so the interactor is asked once for each ViewModel.
     */
    val rating: Flow<Int> by lazy { preferencesInteractor.getRating() }

    fun sendRating(message: String, rating: Int) {
        // The event carries the device's SDK level and the app's version code along with the
        // user's message and rating.
        ratingInteractor.sendRating(
            AppAnalytics(AppAnalytics.ACTION_SEND_RATING, Build.VERSION.SDK_INT, BuildConfig.VERSION_CODE, userMessage = message, rating = rating),
        )
        // Saving runs in a coroutine after the report call returns, and it is cancelled if the
        // ViewModel is cleared first.
        viewModelScope.launch { preferencesInteractor.saveRating(rating) }
    }
}
