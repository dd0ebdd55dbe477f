/*
 * RuStore checker reads every toggle directly from Remote Config, with no overrides.
 */
package ru.obvalix.livecamwallpaper.domain

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class FeatureCheckerRustore(
  remoteConfig: FirebaseRemoteConfig
) : BaseFeatureChecker(remoteConfig)
