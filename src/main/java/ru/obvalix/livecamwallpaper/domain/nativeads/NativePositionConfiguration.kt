/*
 * Resolves native ad placement from a position value and an experiment assignment marker, each
 * flagged as remote or not. fromActivated returns the default (Last, Fallback) when the position
 * isn't remote or isn't a known value, when a non-empty assignment isn't remote, or when marker
 * and position disagree. Otherwise it gives RemoteConfig when there is no marker, or RemoteMarker
 * with variant A or B.
 */
package ru.obvalix.livecamwallpaper.domain.nativeads

data class NativePositionConfiguration(
    val position: NativePosition = NativePosition.Last,
    val source: NativeAssignmentSource = NativeAssignmentSource.Fallback,
    val variant: String? = null,
    val experimentEnded: Boolean = false,
) {
    /**
     * Null unless the source is RemoteMarker.
     */
    val experimentLabel: String?
        get() = EXPERIMENT_LABEL.takeIf { source == NativeAssignmentSource.RemoteMarker }

    companion object {
        const val POSITION_KEY = "native_ad_position"
        const val ASSIGNMENT_KEY = "native_position_assignment"
        const val EXPERIMENT_LABEL = "native_position_v1"

        fun fromActivated(
            position: String?,
            positionIsRemote: Boolean,
            assignment: String?,
            assignmentIsRemote: Boolean,
        ): NativePositionConfiguration {
            val target = NativePosition.entries
                .firstOrNull { it.value == position }
            if (!positionIsRemote || target == null) return NativePositionConfiguration()
            // With no marker the remote position still applies; only a remote empty string marks
            // the experiment ended.
            if (assignment.isNullOrEmpty()) {
                return NativePositionConfiguration(
                    position = target,
                    source = NativeAssignmentSource.RemoteConfig,
                    experimentEnded = assignmentIsRemote && assignment == "",
                )
            }
            if (!assignmentIsRemote) return NativePositionConfiguration()
            // The marker only counts when it agrees with the remote position
            val variant = when {
                // For example, "native_position_v1:B" with position "last" matches neither branch
                // and falls back to the defaults.
                assignment == "$EXPERIMENT_LABEL:A" &&
                        target == NativePosition.Last -> "A"

                assignment == "$EXPERIMENT_LABEL:B" &&
                        target == NativePosition.BetweenWallpapers -> "B"

                else -> return NativePositionConfiguration()
            }
            return NativePositionConfiguration(
                position = target,
                source = NativeAssignmentSource.RemoteMarker,
                variant = variant,
            )
        }
    }
}
