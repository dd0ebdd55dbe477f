/*
 * Builds a fixed sample screen of wallpaper widgets. wallpaperBackgroundContent stacks a mode
 * card, two setting rows and an install button in a padded column. componentPreviewContent then
 * places that column inside WallpaperBackground. Every callback is an empty lambda and every label
 * comes from a string resource, so the screen shows layout only and reacts to no input.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.components

import androidx.compose.runtime.Composable
import ru.obvalix.livecamwallpaper.presentation.compose.theme.LiveCamTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

@Composable
private fun WallpaperComponentsPreview() {
    LiveCamTheme {
        WallpaperComponentGallery(
            strings = wallpaperPreviewStrings()
        )
    }
}

/**
 * Typed as a BoxScope extension so it can be passed straight to WallpaperBackground's content
 * parameter, which has to run it inside a BoxScope.
 */
internal val wallpaperBackgroundContent: @Composable BoxScope.() -> Unit = {
    Column(
        modifier = Modifier.padding(18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        WallpaperModeCard(
            title = stringResource(ru.obvalix.livecamwallpaper.R.string.mirror_phone),
            imageRes = ru.obvalix.livecamwallpaper.R.drawable.btn_mirror,
            onClick = {},
            modifier = Modifier.width(120.dp),
        )
        // The two rows use opposite checked values so both switch states appear together.
        WallpaperSettingRow(
            title = stringResource(ru.obvalix.livecamwallpaper.R.string.enable_focus),
            checked = true,
            onCheckedChange = {},
        )
        WallpaperSettingRow(
            title = stringResource(ru.obvalix.livecamwallpaper.R.string.three_click_to_photo),
            checked = false,
            onCheckedChange = {},
        )
        WallpaperButton(
            text = stringResource(ru.obvalix.livecamwallpaper.R.string.btn_wallpaper_install),
            onClick = {},
        )
    }
}

internal val componentPreviewContent = @Composable {
    WallpaperBackground(content = wallpaperBackgroundContent)
}
