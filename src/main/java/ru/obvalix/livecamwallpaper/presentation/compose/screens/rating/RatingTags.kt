/*
 * Test tags for the rating dialog's nodes. star(n) builds a per-star tag, for example
 * rating_star_3 for n = 3.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.screens.rating

object RatingTags {
    const val Submit = "rating_submit"
    const val Thanks = "rating_thanks"
    const val ThanksOk = "rating_thanks_ok"
    const val Stars = "rating_stars"
    const val Error = "rating_error"
    const val Comment = "rating_comment"

    fun star(value: Int): String = "rating_star_$value"
}
