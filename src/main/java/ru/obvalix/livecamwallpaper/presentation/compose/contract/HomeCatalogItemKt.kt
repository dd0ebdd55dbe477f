/*
 * Holds the key of the home actions entry and builds the default catalog of mode cards.
 */
@file:JvmName("HomeCatalogItemKt")

package ru.obvalix.livecamwallpaper.presentation.compose.contract

import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences

const val HomeActionsKey: String = "home:actions"

/**
 * Builds a new list on each call, with Transparent first and then Mirror.
 */
fun defaultModeCards(): List<HomeCatalogItem> = listOf(
    HomeCatalogItem.ModeCard(WallpaperPreferences.Mode.Transparent),
    HomeCatalogItem.ModeCard(WallpaperPreferences.Mode.Mirror),
)
