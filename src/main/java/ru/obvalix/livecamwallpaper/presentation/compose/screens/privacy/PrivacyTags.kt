/*
 * Test tags that identify each part of the privacy screen, such as the title, loading indicator,
 * document and both buttons.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.screens.privacy

object PrivacyTags {
    const val Preparation = "privacy_preparation"
    const val Title = "privacy_title"
    const val Loading = "privacy_loading"
    const val Document = "privacy_document"
    const val Positive = "privacy_positive"
    const val Negative = "privacy_negative"
}
