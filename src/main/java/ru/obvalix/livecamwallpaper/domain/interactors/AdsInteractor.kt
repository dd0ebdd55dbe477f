/*
 * Decides whether an interstitial ad may be shown and returns the decision with its reason and,
 * when it was read, the attempt. The checks run in order: read the stored attempt, skip a first
 * attempt, check the all-ads toggle, apply the optional history guard, then enforce a one-day
 * cooldown using the injectable clock.
 */
package ru.obvalix.livecamwallpaper.domain.interactors

import java.util.concurrent.CancellationException
import ru.obvalix.livecamwallpaper.domain.FeatureChecker
import ru.obvalix.livecamwallpaper.domain.FeatureToggle
import ru.obvalix.livecamwallpaper.domain.models.AdAttempt
import ru.obvalix.livecamwallpaper.domain.models.InterstitialDecision
import ru.obvalix.livecamwallpaper.domain.models.InterstitialReason
import ru.obvalix.livecamwallpaper.domain.repository.IPreferencesRepository

class AdsInteractor(
  private val repository: IPreferencesRepository,
  private val featureChecker: FeatureChecker,
  private val history: InterstitialHistoryWriter? = null,
  private val now: () -> Long = System::currentTimeMillis
) {

  suspend fun acceptAttempt(): InterstitialDecision {
    val attempt: AdAttempt = try {
      repository.observeInstallAttempt()
    } catch (error: CancellationException) {
      throw error
    } catch (error: Exception) {
      return InterstitialDecision(InterstitialReason.HistoryFailure)
    }
    if (!attempt.hadPriorAttempt) {
      return InterstitialDecision(InterstitialReason.FirstAttempt, attempt)
    }
    if (!featureChecker.isEnabled(FeatureToggle.LIVECAM_ALL_ADS)) {
      return InterstitialDecision(InterstitialReason.Disabled, attempt)
    }
    // Any non-null reason from the history guard blocks the show.
    history?.guard()?.let { reason -> return InterstitialDecision(reason, attempt) }
    val currentTimeMillis = now()
    // Eligible if never shown or at least a day has passed since the last show
    val reason = if (attempt.latestShownAt <= 0L ||
      currentTimeMillis >= attempt.latestShownAt &&
      currentTimeMillis - attempt.latestShownAt >= INTERSTITIAL_DAY_MS
    ) {
      InterstitialReason.Eligible
    } else {
      // Example: last shown at 1,000 ms and now 50,000,000 ms leaves a gap below 86,400,000 ms. A
      // clock earlier than latestShownAt also lands here.
      InterstitialReason.DailyLimit
    }
    return InterstitialDecision(reason, attempt)
  }
}
