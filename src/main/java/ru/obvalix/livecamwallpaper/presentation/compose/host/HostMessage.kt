/*
 * Message kinds a host can ask the platform gateway to show.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host

enum class HostMessage { PermissionDenied, PermissionSettings, InstallFailed, ActionFailed }
