/*
 * Named feature flags; each key is looked up as a Remote Config boolean.
 */
package ru.obvalix.livecamwallpaper.domain

enum class FeatureToggle(val key: String) {
  LIGHT_ADS_FOR_RUSTORE(key = "LIGHT_ADS_FOR_RUSTORE"),
  LIVECAM_ALL_ADS(key = "LIVECAM_ALL_ADS")
}
