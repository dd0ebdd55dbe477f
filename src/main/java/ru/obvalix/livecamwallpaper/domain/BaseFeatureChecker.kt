/*
 * Reads feature flags and native-ad placement settings from Firebase Remote Config for the
 * store-specific checkers. The constructor sets the fetch interval and the bundled defaults, then
 * starts fetch-and-activate without waiting for it. Reads made before activation completes may
 * therefore return defaults.
 */
package ru.obvalix.livecamwallpaper.domain

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.remoteConfigSettings
import ru.obvalix.livecamwallpaper.R
import ru.obvalix.livecamwallpaper.domain.nativeads.NativePositionConfiguration

abstract class BaseFeatureChecker(
  protected val remoteConfig: FirebaseRemoteConfig
) : FeatureChecker {

  init {
    remoteConfig.setConfigSettingsAsync(remoteConfigSettings {
      minimumFetchIntervalInSeconds = FETCH_INTERVAL_SEC
    })
    remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
    remoteConfig.fetchAndActivate()
  }

  override fun isEnabled(featureToggle: FeatureToggle): Boolean {
    return remoteConfig.getBoolean(featureToggle.key)
  }

  /**
   * A value counts as remote only when its source is the server. Default or static values pass
   * false, and any read failure falls back to the default configuration.
   */
  override fun nativePosition(): NativePositionConfiguration = try {
    val all = remoteConfig.all
    val rawPosition = all["native_ad_position"]
    val rawAssignment = all["native_position_assignment"]
    NativePositionConfiguration.fromActivated(
      rawPosition?.asString(),
      rawPosition?.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE,
      rawAssignment?.asString(),
      rawAssignment?.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE
    )
  } catch (error: RuntimeException) {
    // Fall back to the default configuration if remote values can't be read
    NativePositionConfiguration()
  }
}
