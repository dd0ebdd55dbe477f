/*
 * Builds view models by asking the global Koin container for the requested class.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.root

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.koin.core.context.GlobalContext

internal class EntryViewModelFactory : ViewModelProvider.Factory {
    /**
     * Koin must already be started, and it fails if no definition exists for this class.
     */
    override fun <VM : ViewModel> create(modelClass: Class<VM>): VM =
        GlobalContext.get().get(modelClass.kotlin)
}
