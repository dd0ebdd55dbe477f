/*
 * Holds ARGB color ints for a native ad card: surface, main and secondary text, and action colors.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.yandex

import androidx.annotation.ColorInt

data class NativeViewPalette(
    @param:ColorInt val surface: Int,
    @param:ColorInt val text: Int,
    @param:ColorInt val secondary: Int,
    @param:ColorInt val action: Int,
    @param:ColorInt val onAction: Int,
)
