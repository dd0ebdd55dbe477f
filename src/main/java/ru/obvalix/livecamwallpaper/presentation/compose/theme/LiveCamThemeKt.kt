/*
 * Defines light and dark palettes and wires them into Compose. LiveCamTheme picks a palette from
 * darkTheme and publishes it through LocalLiveCamPalette and as the default content colour. It
 * then wraps content in MaterialTheme with matching Material colours, typography taken from
 * LiveCamTokens, and shapes built from its radii. Screens read roles such as softSurface or
 * accentText from LocalLiveCamPalette, because Material colours have no slots for them.
 */
@file:JvmName("LiveCamThemeKt")

package ru.obvalix.livecamwallpaper.presentation.compose.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Shapes
import androidx.compose.material.Typography
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily

val LightLiveCamPalette = LiveCamPalette(
    screen = Color(0xFFFAF5EE),
    surface = Color(0xFFFFFDFA),
    text = Color(0xFF29241F),
    secondaryText = Color(0xFF776B61),
    divider = Color(0xFFE9DED1),
    softSurface = Color(0xFFF3E5D5),
    accentText = Color(0xFFBE4E28),
    controlOutline = Color(0xFF776B61)
)

val DarkLiveCamPalette = LiveCamPalette(
    screen = Color(0xFF211E1B),
    surface = Color(0xFF302B26),
    text = Color(0xFFF8F1E8),
    secondaryText = Color(0xFFC6B8A9),
    divider = Color(0xFF51463B),
    softSurface = Color(0xFF46352A),
    accentText = Color(0xFFF19671),
    controlOutline = Color(0xFFC6B8A9)
)

/**
 * Composables that read this outside LiveCamTheme get the light palette. Because it is a static
 * local, providing a new palette recomposes the whole provided content.
 */
val LocalLiveCamPalette = staticCompositionLocalOf { LightLiveCamPalette }

val LiveCamAccent = Color(0xFFBE4E28)

val LiveCamOnAccent = Color(0xFFFFF9F1)

/**
 * Background, surface and on-colours come from the light palette, so Material components match it.
 * LiveCamAccent fills every primary and secondary slot.
 */
private val LightColors = lightColors(
    primary = LiveCamAccent,
    primaryVariant = LiveCamAccent,
    secondary = LiveCamAccent,
    secondaryVariant = LiveCamAccent,
    background = LightLiveCamPalette.screen,
    surface = LightLiveCamPalette.surface,
    error = Color(0xFFB3261E),
    onPrimary = LiveCamOnAccent,
    onSecondary = LiveCamOnAccent,
    onBackground = LightLiveCamPalette.text,
    onSurface = LightLiveCamPalette.text,
    onError = LiveCamOnAccent
)

/**
 * The dark accentText serves as primary and secondary, while the variants keep LiveCamAccent. The
 * dark screen colour is used for content drawn on accent and error colours.
 */
private val DarkColors = darkColors(
    primary = DarkLiveCamPalette.accentText,
    primaryVariant = LiveCamAccent,
    secondary = DarkLiveCamPalette.accentText,
    secondaryVariant = LiveCamAccent,
    background = DarkLiveCamPalette.screen,
    surface = DarkLiveCamPalette.surface,
    error = Color(0xFFFFB4AB),
    onPrimary = DarkLiveCamPalette.screen,
    onSecondary = DarkLiveCamPalette.screen,
    onBackground = DarkLiveCamPalette.text,
    onSurface = DarkLiveCamPalette.text,
    onError = DarkLiveCamPalette.screen
)

/**
 * Material text roles map onto LiveCamTokens styles; subtitle1 and button share the label style.
 */
private val LiveCamTypography = Typography(
    defaultFontFamily = FontFamily.SansSerif,
    h5 = LiveCamTokens.brand,
    h6 = LiveCamTokens.heading,
    subtitle1 = LiveCamTokens.label,
    body1 = LiveCamTokens.body,
    body2 = LiveCamTokens.supporting,
    button = LiveCamTokens.label,
    caption = LiveCamTokens.caption
)

/**
 * darkTheme follows the system setting unless passed explicitly, for example to force one palette
 * in a preview.
 */
@Composable
fun LiveCamTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val palette = if (darkTheme) DarkLiveCamPalette else LightLiveCamPalette
    // Setting the content colour here means text drawn without a Surface still uses the palette's
    // text colour.
    CompositionLocalProvider(
        LocalLiveCamPalette provides palette,
        LocalContentColor provides palette.text
    ) {
        // Material colours are chosen from the same darkTheme flag as the palette, so the two
        // never mix modes.
        MaterialTheme(
            colors = if (darkTheme) DarkColors else LightColors,
            typography = LiveCamTypography,
            shapes = Shapes(
                small = RoundedCornerShape(LiveCamTokens.actionRadius),
                medium = RoundedCornerShape(LiveCamTokens.surfaceRadius),
                large = RoundedCornerShape(LiveCamTokens.posterRadius)
            ),
            content = content
        )
    }
}
