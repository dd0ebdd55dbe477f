/*
 * Declares the platform operations the main host calls into, such as camera permission, wallpaper
 * setup, ads, privacy and navigation. Several members carry defaults that return fixed results or
 * delegate to simpler members, so an implementation needs to supply only the abstract ones.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host

import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences
import ru.obvalix.livecamwallpaper.presentation.compose.contract.InstalledWallpaperState
import ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads.NativeHomeHost

interface MainPlatformGateway {
    fun cameraRationale(): Boolean
    fun cameraGranted(): Boolean
    fun requestCamera()
    fun launchWallpaper(mode: WallpaperPreferences.Mode): WallpaperLaunchResult
    /**
     * By default the outcome just wraps the plain launch result.
     */
    fun launchWallpaperOutcome(mode: WallpaperPreferences.Mode): WallpaperLaunchOutcome =
        WallpaperLaunchOutcome(launchWallpaper(mode))
    fun clearWallpaper()
    /**
     * By default this reports Unknown at once without reading anything.
     */
    fun readInstalledWallpaper(onResult: (InstalledWallpaperState) -> Unit) =
        onResult(InstalledWallpaperState.Unknown)
    fun showAd(onShown: () -> Unit, onFinished: () -> Unit)
    fun showPreparedAd(
        operation: String,
        mode: WallpaperPreferences.Mode,
        onShown: () -> Unit,
        onFinished: () -> Unit,
    ) = showAd(onShown, onFinished)
    /**
     * By default this reports Eligible before showing, so onDecision runs ahead of onShown and
     * onFinished; operation and mode are dropped along the default chain down to showAd.
     */
    fun showPreparedAd(
        operation: String,
        mode: WallpaperPreferences.Mode,
        onShown: () -> Unit,
        onFinished: () -> Unit,
        onDecision: (GatewayAdDecision) -> Unit,
    ) {
        onDecision(GatewayAdDecision.Eligible)
        showPreparedAd(operation, mode, onShown, onFinished)
    }

    fun openDetail(mode: WallpaperPreferences.Mode)
    /**
     * By default this reports ready immediately with true.
     */
    fun prepareWallpaperPreview(onReady: (Boolean) -> Unit) = onReady(true)
    fun showMessage(message: HostMessage)

    fun showPrivacy(isAccepted: Boolean, url: String)
    fun completePrivacy() = Unit
    fun openRatingStore(message: String)
    fun openSettings() = Unit
    fun finish()
    fun close()
    val nativeHome: NativeHomeHost? get() = null
}
