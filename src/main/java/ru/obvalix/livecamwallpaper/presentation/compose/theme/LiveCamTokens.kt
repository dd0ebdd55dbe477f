/*
 * Shared design values for the screens: one brand color, sizes, spacing and corner radii in dp,
 * and text styles in sp. Most are fixed values created once, while the three colors are read from
 * the current content color each time composition uses them.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.theme

import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object LiveCamTokens {
    val vistaBlue = Color(0xFF8A91E1)

    /**
     * The 56 dp primary action height sits 8 dp above this minimum.
     */
    val minimumTarget = 48.dp
    val primaryActionHeight = 56.dp

    val screenPadding = 18.dp
    val contentMaxWidth = 560.dp
    val dropdownMaxWidth = 320.dp
    val cardPadding = 16.dp
    val cardSpacing = 16.dp
    val posterRadius = 24.dp
    val surfaceRadius = 20.dp
    val actionRadius = 16.dp
    val posterArtHeight = 160.dp
    val installedArtHeight = 184.dp
    val posterCaptionHeight = 80.dp
    val arrowSize = 40.dp

    val screenText: Color
        @Composable get() = LocalContentColor.current
    val privacyLink: Color
        @Composable get() = LocalContentColor.current
    val divider: Color
        /**
         * copy keeps the content color's RGB and sets alpha to 0.2, making the divider a faint
         * version of the text color.
         */
        @Composable get() = LocalContentColor.current.copy(alpha = 0.2f)

    val toolbarTitle = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.SemiBold, lineHeight = 24.sp)
    val brand = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.SemiBold, lineHeight = 28.sp)
    val heading = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.SemiBold, lineHeight = 28.sp)
    val label = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold, lineHeight = 24.sp)
    val body = TextStyle(fontSize = 16.sp, lineHeight = 24.sp)
    val supporting = TextStyle(fontSize = 14.sp, lineHeight = 20.sp)
    val caption = TextStyle(fontSize = 12.sp, lineHeight = 16.sp)
    /**
     * These last three styles set no lineHeight, unlike the ones above.
     */
    val homeTitle = TextStyle(fontSize = 44.sp, fontWeight = FontWeight.Bold)
    val detailTitle = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Bold)
    val settingLabel = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Bold)
}
