package ru.obvalix.livecamwallpaper.presentation.compose.theme

import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shared dimensions, colors and text styles for the Compose screens.
 */
object LiveCamTokens {
    val VistaBlue = Color(0xFF8A91E1)

    /**
     * 48.dp matches the Material minimum touch target size.
     */
    val MinimumTarget = 48.dp
    val PrimaryActionHeight = 56.dp

    val ScreenPadding = 18.dp
    val ContentMaxWidth = 560.dp
    val DropdownMaxWidth = 320.dp
    val CardPadding = 16.dp
    val CardSpacing = 16.dp
    val PosterRadius = 24.dp
    val SurfaceRadius = 20.dp
    val ActionRadius = 16.dp
    val PosterArtHeight = 160.dp
    val InstalledArtHeight = 184.dp
    val PosterCaptionHeight = 80.dp
    val ArrowSize = 40.dp

    /**
     * Read from LocalContentColor, so these follow the surrounding content color and only work
     * inside composition.
     */
    val ScreenText: Color
        @Composable get() = LocalContentColor.current
    val PrivacyLink: Color
        @Composable get() = LocalContentColor.current
    val Divider: Color
        /**
         * Content color at 20% alpha, so the line adapts to whatever surface it sits on.
         */
        @Composable get() = LocalContentColor.current.copy(alpha = 0.2f)

    val ToolbarTitle = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.SemiBold, lineHeight = 24.sp)
    val Brand = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.SemiBold, lineHeight = 28.sp)
    val Heading = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.SemiBold, lineHeight = 28.sp)
    val Label = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold, lineHeight = 24.sp)
    val Body = TextStyle(fontSize = 16.sp, lineHeight = 24.sp)
    val Supporting = TextStyle(fontSize = 14.sp, lineHeight = 20.sp)
    val Caption = TextStyle(fontSize = 12.sp, lineHeight = 16.sp)
    /**
     * These three set no lineHeight, unlike the styles above.
     */
    val HomeTitle = TextStyle(fontSize = 44.sp, fontWeight = FontWeight.Bold)
    val DetailTitle = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Bold)
    val SettingLabel = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Bold)
}
