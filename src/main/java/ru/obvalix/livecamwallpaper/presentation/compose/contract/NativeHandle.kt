/*
 * Identifies one native ad by its owner id and ad id.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.contract

data class NativeHandle(
    val ownerId: String,
    val adId: String,
)
