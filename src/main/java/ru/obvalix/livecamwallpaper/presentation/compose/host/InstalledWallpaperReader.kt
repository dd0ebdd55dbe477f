package ru.obvalix.livecamwallpaper.presentation.compose.host

import ru.obvalix.livecamwallpaper.presentation.compose.contract.InstalledWallpaperState

/** Reads the state of the currently installed system wallpaper. */
fun interface InstalledWallpaperReader { fun read(): InstalledWallpaperState }
