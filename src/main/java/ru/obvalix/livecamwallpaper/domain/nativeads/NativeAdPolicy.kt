/*
 * Decides whether the home screen may load a native ad. Every condition on environment, config,
 * consent, visibility and lifecycle phase must hold at once.
 */
package ru.obvalix.livecamwallpaper.domain.nativeads

class NativeAdPolicy {
    /**
     * Kotlin binds == tighter than &&, so the isDebug comparison is one term, and any single false
     * term gives false; for example, Accepted consent with a visible home but phase Paused still
     * returns false.
     */
    fun canLoad(context: NativeHomeContext): Boolean {
        // Debug builds may only use demo ads, release builds only commercial ones.
        return !context.runtimeDisabled &&
            context.environment.isDebug ==
            (context.environment.config.mode == NativeAdMode.Demo) &&
            context.environment.store != NativeStore.Unsupported &&
            context.environment.config.enabled &&
            context.environment.config.configured &&
            context.environment.config.stores.contains(context.environment.store) &&
            context.consent == NativeConsent.Accepted &&
            context.homeVisible &&
            context.phase == NativeHostPhase.Resumed
    }
}
