/*
 * Holds the rating dialog's state, starting with no score and an empty comment.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.contract

data class RatingUiState(
    val rating: Int = 0,
    val comment: String = "",
    val isSubmitting: Boolean = false,
    val showRatingError: Boolean = false,
)
