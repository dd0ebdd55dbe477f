/*
 * Stores the user's privacy-policy choice as true or false through the preferences repository and
 * exposes that stored choice as a flow.
 */
package ru.obvalix.livecamwallpaper.domain.interactors

import kotlinx.coroutines.flow.Flow

import ru.obvalix.livecamwallpaper.domain.repository.IPreferencesRepository

class PrivacyInteractor(
    private val preferencesRepository: IPreferencesRepository
) {

    suspend fun acceptPrivacyPolice() {
        preferencesRepository.setPrivacyPolice(true)
    }

    suspend fun declinePrivacyPolice() {
        preferencesRepository.setPrivacyPolice(false)
    }

    fun isPrivacyPoliceAccept(): Flow<Boolean> {
        return preferencesRepository.isPrivacyPoliceAccept()
    }
}
