/*
 * Pairs a host action with a random id that the runner consumes.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host

import java.util.UUID

data class HostEffect(val action: HostAction, val id: String = UUID.randomUUID().toString())
