/*
 * Contract for feature toggles; unless overridden, the native ad position is
 * NativePositionConfiguration's default.
 */
package ru.obvalix.livecamwallpaper.domain

import ru.obvalix.livecamwallpaper.domain.nativeads.NativePositionConfiguration

interface FeatureChecker {
  fun isEnabled(featureToggle: FeatureToggle): Boolean

  fun nativePosition(): NativePositionConfiguration = NativePositionConfiguration()
}
