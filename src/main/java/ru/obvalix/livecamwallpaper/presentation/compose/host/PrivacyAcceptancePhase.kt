/*
 * Enumerates the four phases that privacy acceptance can be in.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host

enum class PrivacyAcceptancePhase {
    Idle,
    Saving,
    Waiting,
    Complete,
}
