/*
 * The three responses a privacy prompt can send back.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.contract

sealed interface PrivacyAction {
    data object AcceptOrClose : PrivacyAction
    data object DeclineOrRevoke : PrivacyAction
    data object Dismiss : PrivacyAction
}
