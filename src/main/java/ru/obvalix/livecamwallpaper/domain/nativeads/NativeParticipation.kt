/*
 * Holds a native-ad experiment variant and exposure time, mapping A to Last and B to
 * BetweenWallpapers for a remote-marker configuration.
 */
package ru.obvalix.livecamwallpaper.domain.nativeads

data class NativeParticipation(
    val variant: String,
    val exposureAtMs: Long,
    val ended: Boolean = false,
) {
    init {
        // Any other variant throws IllegalArgumentException.
        require(variant == "A" || variant == "B")
    }

    val position: NativePosition
        get() = if (variant == "A") NativePosition.Last else NativePosition.BetweenWallpapers

    fun configuration() = NativePositionConfiguration(
        position = position,
        source = NativeAssignmentSource.RemoteMarker,
        variant = variant,
    )
}
