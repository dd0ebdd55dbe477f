/*
 * Lists the stages at which failure is recorded; each stage carries a fixed lowercase string
 * value, such as intent_primary.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host

enum class WallpaperFailureStage(val value: String) {
    PreviewPrepare("preview_prepare"),
    Primary("intent_primary"),
    Fallback("intent_fallback"),
}
