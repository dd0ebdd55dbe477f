/*
 * Classifies whether native ads may run; the first matching branch wins, so Disabled takes
 * precedence over Unconfigured.
 */
@file:JvmName("NativePreparationKt")

package ru.obvalix.livecamwallpaper.domain.nativeads

fun nativeEligibility(
    environment: NativeAdEnvironment,
): NativeEligibility = when {
    // Debug builds require Demo mode and non-debug builds a non-Demo mode.
    !environment.config.enabled ||
            environment.isDebug !=
            (environment.config.mode == NativeAdMode.Demo) ->
        NativeEligibility.Disabled

    !environment.config.configured ||
            environment.store == NativeStore.Unsupported ||
            environment.store !in environment.config.stores ->
        NativeEligibility.Unconfigured

    else -> NativeEligibility.Allowed
}
