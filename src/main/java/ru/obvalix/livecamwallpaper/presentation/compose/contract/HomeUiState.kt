/*
 * Home screen state; by default it shows the two mode cards, with no rating and no clear option.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.contract

data class HomeUiState(
    val rating: Int? = null,
    val canClearWallpaper: Boolean = false,
    val items: List<HomeCatalogItem> = defaultModeCards(),
    val installed: InstalledWallpaperState = InstalledWallpaperState.Unknown,
)
