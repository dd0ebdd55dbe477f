/*
 * Wraps a launch result; failureStage and failure default to null, so an outcome can be built from
 * the result alone.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host

import ru.obvalix.livecamwallpaper.domain.interactors.analytics.AdFailure

data class WallpaperLaunchOutcome(
    val result: WallpaperLaunchResult,
    val failureStage: WallpaperFailureStage? = null,
    val failure: AdFailure? = null,
)
