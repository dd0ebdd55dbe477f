/*
 * Holds the state of the privacy dialog, including its saving and ad-waiting flags.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.contract

data class PrivacyUiState(
    val kind: PrivacyKind,
    val url: String,
    val isSaving: Boolean = false,
    val isWaitingForAd: Boolean = false,
)
