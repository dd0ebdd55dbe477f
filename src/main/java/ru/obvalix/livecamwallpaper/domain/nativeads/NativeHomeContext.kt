/*
 * Home-screen state that NativeAdPolicy checks; its defaults of Unknown consent, a hidden home and
 * phase Stopped each block loading on their own.
 */
package ru.obvalix.livecamwallpaper.domain.nativeads

data class NativeHomeContext(
    val environment: NativeAdEnvironment,
    val consent: NativeConsent = NativeConsent.Unknown,
    val homeVisible: Boolean = false,
    val phase: NativeHostPhase = NativeHostPhase.Stopped,
    val modalVisible: Boolean = false,
    val runtimeDisabled: Boolean = false,
)
