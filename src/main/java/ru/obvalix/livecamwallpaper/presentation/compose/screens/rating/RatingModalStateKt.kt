@file:JvmName("RatingModalStateKt")

package ru.obvalix.livecamwallpaper.presentation.compose.screens.rating

import kotlin.math.ceil

// Clamps to 0..5 and rounds up; NaN becomes 0.
fun normalizeRating(value: Float): Int {
    if (value.isNaN()) return 0
    // For example, 3.2 becomes 4, -1 becomes 0, and 7 becomes 5.
    return ceil(value.coerceIn(0f, 5f)).toInt()
}
