/*
 * Wraps the view model's submitRating call in a lambda that takes the id, message and rating.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.root

import ru.obvalix.livecamwallpaper.presentation.compose.host.MainHostViewModel

internal fun MainHostViewModel.submitRatingRef(): (String, String, Int) -> Unit = { id, message, rating ->
    submitRating(id, message, rating)
}
