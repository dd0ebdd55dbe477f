/*
 * Counts one more observed ad attempt during a preferences edit and hands back an AdAttempt
 * snapshot through the shared Ref for the caller to read. It reads the stored count, the flags and
 * two legacy ad dates. It then writes back the observed flag, the new count and the legacy flag
 * before building the snapshot.
 */
package ru.obvalix.livecamwallpaper.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import kotlin.jvm.internal.Ref
import ru.obvalix.livecamwallpaper.domain.models.AdAttempt
import ru.obvalix.livecamwallpaper.domain.models.AttemptHistorySource

internal class ObserveInstallAttemptEditor(
  private val result: Ref.ObjectRef<AdAttempt>,
  private val repository: PreferencesRepository,
) {

  suspend operator fun invoke(preferences: MutablePreferences) {
    val mirror = preferences[longPreferencesKey("ADS_MIRROR_DATE")] ?: 0L
    val transparent = preferences[longPreferencesKey("ADS_TRANSPARENT_DATE")] ?: 0L
    // This is the later of the two legacy dates, with a missing one read as 0; for example, mirror
    // 500 and transparent 0 give 500.
    val legacyMillis = maxOf(mirror, transparent)
    val attemptObservedKey = booleanPreferencesKey("ADS_ATTEMPT_OBSERVED")
    val observedAttemptsKey = longPreferencesKey("ADS_OBSERVED_ATTEMPTS")
    val attemptLegacyKey = booleanPreferencesKey("ADS_ATTEMPT_LEGACY")
    val observedAttempts = preferences[attemptObservedKey] == true
    val storedAttempts = (
      preferences[observedAttemptsKey] ?: 0L
    ).coerceAtLeast(0L)
    val recordedHistory = observedAttempts || storedAttempts > 0L
    val baseAttempts = if (recordedHistory) {
      storedAttempts
    } else {
      0L
    }
    // Legacy ad dates count as history only when no attempts were recorded
    val legacyFallbackActive = preferences[attemptLegacyKey] == true ||
      (!recordedHistory && legacyMillis > 0L)
    val shown = recordedHistory || legacyFallbackActive
    // The count stops at Long.MAX_VALUE so the increment cannot overflow.
    val nextAttempts = if (baseAttempts == Long.MAX_VALUE) {
      baseAttempts
    } else {
      baseAttempts + 1L
    }
    preferences[attemptObservedKey] = true
    preferences[observedAttemptsKey] = nextAttempts
    // Because this flag is written back, once it is true it stays true on every later call.
    preferences[attemptLegacyKey] = legacyFallbackActive
    result.element = AdAttempt(
      shown,
      nextAttempts,
      when {
        // The legacy source wins over Recorded when both hold.
        legacyFallbackActive -> AttemptHistorySource.LegacyAdDate
        recordedHistory -> AttemptHistorySource.Recorded
        else -> AttemptHistorySource.None
      },
      legacyMillis,
      repository.participation(preferences),
    )
  }
}
