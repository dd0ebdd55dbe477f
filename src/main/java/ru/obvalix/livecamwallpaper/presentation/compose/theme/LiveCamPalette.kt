/*
 * Custom colour roles beyond Material's colours; LiveCamTheme provides either a light or a dark
 * instance.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.theme

import androidx.compose.ui.graphics.Color

data class LiveCamPalette(
    val screen: Color,
    val surface: Color,
    val text: Color,
    val secondaryText: Color,
    val divider: Color,
    val softSurface: Color,
    val accentText: Color,
    val controlOutline: Color
)
