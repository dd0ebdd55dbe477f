/*
 * Lists the user intents the rating dialog can send: changing the score or comment, submitting, or
 * dismissing.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.contract

sealed interface RatingAction {
    data class SetRating(val rating: Int) : RatingAction
    data class SetComment(val comment: String) : RatingAction
    data object Submit : RatingAction
    data object Dismiss : RatingAction
}
