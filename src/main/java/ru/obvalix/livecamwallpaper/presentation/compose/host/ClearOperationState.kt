package ru.obvalix.livecamwallpaper.presentation.compose.host

/**
 * State of one wallpaper clear; every state but Idle carries the id of the clear it belongs to.
 */
sealed interface ClearOperationState {
    data object Idle : ClearOperationState
    data class Running(val id: String) : ClearOperationState
    data class Succeeded(val id: String) : ClearOperationState
    data class Failed(val id: String) : ClearOperationState
    data class Interrupted(val id: String) : ClearOperationState
}
