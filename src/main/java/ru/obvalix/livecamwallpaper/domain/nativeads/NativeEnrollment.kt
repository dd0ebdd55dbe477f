/*
 * Pairs a NativeParticipation with a Boolean flag named created.
 */
package ru.obvalix.livecamwallpaper.domain.nativeads

data class NativeEnrollment(
    val participant: NativeParticipation,
    val created: Boolean,
)
