package ru.obvalix.livecamwallpaper.presentation.screens.wallpapers

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.Flow
import ru.obvalix.livecamwallpaper.domain.interactors.PreferencesInteractor

class WallpapersViewModel(
    private val preferencesInteractor: PreferencesInteractor
) : ViewModel() {
    /**
     * The flow is created on first access and then reused.
     */
    val rating: Flow<Int> by lazy { preferencesInteractor.getRating() }
}
