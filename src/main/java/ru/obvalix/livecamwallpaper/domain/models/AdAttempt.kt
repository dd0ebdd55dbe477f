/*
 * Holds an ad attempt's display history; native-ad participation is optional and null unless
 * given.
 */
package ru.obvalix.livecamwallpaper.domain.models

import ru.obvalix.livecamwallpaper.domain.nativeads.NativeParticipation

data class AdAttempt(
    val hadPriorAttempt: Boolean,
    val observedIndex: Long,
    val historySource: AttemptHistorySource,
    val latestShownAt: Long,
    val nativeParticipation: NativeParticipation? = null,
)
