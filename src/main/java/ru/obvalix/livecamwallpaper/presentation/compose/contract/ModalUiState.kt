/*
 * Names the one modal the screen shows, or None; Rating and Privacy carry their own state, and
 * Clearing carries the id of its action.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.contract

sealed interface ModalUiState {
    data object None : ModalUiState
    data class Rating(val state: RatingUiState) : ModalUiState
    data object ClearNotice : ModalUiState
    data object ConfirmClear : ModalUiState
    data class Clearing(val actionId: String) : ModalUiState
    data object Thanks : ModalUiState
    data object About : ModalUiState
    data class Privacy(val state: PrivacyUiState) : ModalUiState
}
