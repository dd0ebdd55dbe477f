/*
 * Solves for the warning height h at which warningWidth·h equals percent of adWidth·(otherHeight +
 * h), so the warning covers that share of the ad's area.
 */
@file:JvmName("NativeAssetViewKt")

package ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.yandex

import kotlin.math.ceil

fun minimumWarningHeight(
    adWidth: Int,
    otherHeight: Int,
    warningWidth: Int,
    percent: Float,
): Int {
    require(percent.isFinite() && percent in 0f..<100f)
    if (percent == 0f || adWidth <= 0 || warningWidth <= 0) return 0
    val areaThreshold = adWidth.toDouble() * (percent.toDouble() / 100.0)
    val spareWidth = warningWidth - areaThreshold
    require(spareWidth > 0.0)
    // For adWidth 1000 at 10%, the threshold is 100. With warningWidth 900 the spare width is 800,
    // so otherHeight 800 gives 100.
    return ceil(areaThreshold * otherHeight / spareWidth).toInt()
}
