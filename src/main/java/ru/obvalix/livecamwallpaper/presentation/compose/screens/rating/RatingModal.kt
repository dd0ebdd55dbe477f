/*
 * The rating dialog's three states: hidden, asking for a rating, or showing thanks.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.screens.rating

enum class RatingModal {
    None,
    Rating,
    Thanks
}
