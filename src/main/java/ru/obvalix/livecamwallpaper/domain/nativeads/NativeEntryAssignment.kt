/*
 * Position configuration plus an optional participation; both have defaults, and participation
 * defaults to null.
 */
package ru.obvalix.livecamwallpaper.domain.nativeads

data class NativeEntryAssignment(
    val configuration: NativePositionConfiguration = NativePositionConfiguration(),
    val participation: NativeParticipation? = null,
)
