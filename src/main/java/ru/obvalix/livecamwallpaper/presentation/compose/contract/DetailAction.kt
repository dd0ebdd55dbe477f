/*
 * Lists the user actions the detail screen can emit, two of them carrying a toggle value.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.contract

sealed interface DetailAction {
    data object Install : DetailAction
    data object Back : DetailAction
    data class SetFocus(val enabled: Boolean) : DetailAction
    data class SetTripleClickPhoto(val enabled: Boolean) : DetailAction
}
