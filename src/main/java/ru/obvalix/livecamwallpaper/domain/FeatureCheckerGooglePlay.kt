/*
 * Google Play checker: the all-ads toggle is always on and light ads are always off. Any other
 * toggle is read from Remote Config.
 */
package ru.obvalix.livecamwallpaper.domain

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class FeatureCheckerGooglePlay(
  remoteConfig: FirebaseRemoteConfig
) : BaseFeatureChecker(remoteConfig) {

  override fun isEnabled(featureToggle: FeatureToggle): Boolean = when (featureToggle) {
    FeatureToggle.LIVECAM_ALL_ADS -> true
    FeatureToggle.LIGHT_ADS_FOR_RUSTORE -> false
    else -> super.isEnabled(featureToggle)
  }
}
