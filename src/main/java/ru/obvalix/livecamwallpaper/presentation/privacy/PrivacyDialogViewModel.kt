/*
 * Forwards the privacy dialog's accept and decline choices to the interactor, each in a coroutine
 * on viewModelScope, so pending work is cancelled when the ViewModel is cleared.
 */
package ru.obvalix.livecamwallpaper.presentation.privacy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ru.obvalix.livecamwallpaper.domain.interactors.PrivacyInteractor

class PrivacyDialogViewModel(
    private val interactor: PrivacyInteractor
) : ViewModel() {

    fun onAcceptPrivacyPolice() {
        viewModelScope.launch {
            interactor.acceptPrivacyPolice()
        }
    }

    fun onDeclinePrivacyPolice() {
        viewModelScope.launch {
            interactor.declinePrivacyPolice()
        }
    }
}
