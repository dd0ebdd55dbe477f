/*
 * Executes host effects against a platform gateway and reports each outcome back to the view
 * model. Construction registers a random gateway id with the host. Install and installed-wallpaper
 * reads accept only their first callback result. Close detaches the runner, reports any waiting
 * install as interrupted, then closes the gateway.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host

import java.util.UUID
import java.util.concurrent.CancellationException

import ru.obvalix.livecamwallpaper.domain.interactors.analytics.AdFailure
import ru.obvalix.livecamwallpaper.presentation.compose.contract.InstalledWallpaperState

/**
 * Runs host effects through the platform gateway; Clear and ReadInstalled only run for the attached gateway.
 */
class MainHostEffectRunner(
    private val host: MainHostViewModel,
    private val gateway: MainPlatformGateway,
) {
    /**
     * Tags clear and read requests so the host can match their results to this runner.
     */
    private val gatewayId = UUID.randomUUID().toString()
    private var closed = false
    /**
     * Operation of an install still waiting for its preview, so close can report it as
     * interrupted.
     */
    private var pendingWallpaper: String? = null
    val nativeHome get() = gateway.nativeHome
    init { host.attachGateway(gatewayId) }

    fun run(effect: HostEffect) {
        // Consume is checked last, so an effect skipped because the runner is closed or another
        // gateway is attached is not marked consumed.
        if (closed || (effect.action is HostAction.Clear || effect.action is HostAction.ReadInstalled) && !host.isGateway(gatewayId) || !host.consume(effect.id)) return
        when (val action = effect.action) {
            is HostAction.CheckCamera -> host.cameraChecked(action.mode, gateway.cameraGranted(), gateway.cameraRationale())
            HostAction.RequestCamera -> gateway.requestCamera()
            is HostAction.OpenDetail -> gateway.openDetail(action.mode)
            is HostAction.Privacy -> gateway.showPrivacy(action.isAccepted, action.url)
            HostAction.CompletePrivacy -> gateway.completePrivacy()
            is HostAction.ShowAd -> try {
                // A throw from the gateway is reported as the ad being finished.
                gateway.showPreparedAd(
                    action.operation,
                    action.mode,
                    { host.adShown(action.operation) },
                    { host.adFinished(action.operation) },
                    { decision -> host.adDecision(action.operation, decision) },
                )
            } catch (failure: Exception) {
                host.adFinished(action.operation)
            }
            is HostAction.Install -> {
                pendingWallpaper = action.operation
                // Only the first readiness report counts, and none after close.
                var done = false
                fun prepared(ready: Boolean) {
                    if (closed || done) return
                    done = true
                    pendingWallpaper = null
                    // A throwing launch gives Failed with an Unknown failure. A preview that is
                    // not ready gives Failed at the PreviewPrepare stage with an Unavailable
                    // failure.
                    val outcome = if (ready) try { gateway.launchWallpaperOutcome(action.mode) } catch (failure: CancellationException) { throw failure } catch (_: Exception) { WallpaperLaunchOutcome(WallpaperLaunchResult.Failed, failure = AdFailure.Unknown) }
                    else WallpaperLaunchOutcome(WallpaperLaunchResult.Failed, WallpaperFailureStage.PreviewPrepare, AdFailure.Unavailable)
                    host.wallpaperLaunched(action.operation, outcome.result, outcome.failureStage, outcome.failure)
                }
                // If prepare throws, the install is treated as not ready, unless a callback
                // already arrived.
                try { gateway.prepareWallpaperPreview(::prepared) } catch (_: Exception) { prepared(false) }
            }
            is HostAction.RatingStore -> perform { gateway.openRatingStore(action.message) }
            is HostAction.Clear -> {
                if (host.clearStarted(action.operation, gatewayId)) {
                    val success = try { gateway.clearWallpaper(); true } catch (_: Exception) { false }
                    // Completion is skipped if the runner closed while the clear was running.
                    if (!closed) host.clearCompleted(action.operation, gatewayId, success)
                }
            }
            is HostAction.ReadInstalled -> {
                if (!host.installedReadStarted(action.request, gatewayId)) return
                // As with install, only the first state is reported and nothing is reported after
                // close. A throw reports Unknown.
                var done = false
                fun report(state: InstalledWallpaperState) { if (!closed && !done) { done = true; host.installedWallpaperRead(action.request, gatewayId, state) } }
                try { gateway.readInstalledWallpaper(::report) } catch (failure: CancellationException) { throw failure } catch (_: Exception) { report(InstalledWallpaperState.Unknown) }
            }
            is HostAction.Message -> gateway.showMessage(action.kind)
            HostAction.Finish -> gateway.finish()
        }
    }

    fun openSettings() { if (!closed) perform(gateway::openSettings) }

    /**
     * Runs only once. The host learns of the detach and of any waiting install before the gateway
     * is closed.
     */
    fun close(changingConfigurations: Boolean) {
        if (closed) return
        closed = true
        host.detachGateway(gatewayId)
        pendingWallpaper?.let(host::wallpaperLaunchInterrupted)
        pendingWallpaper = null
        gateway.close()
        // A configuration change only interrupts the ad; final teardown cancels pending actions.
        if (changingConfigurations) host.adInterrupted() else host.cancelPendingActions()
    }

    /**
     * Turns any exception from a gateway call into the host's generic action failure.
     */
    private fun perform(action: () -> Unit) {
        try { action() } catch (_: Exception) { host.actionFailed() }
    }
}
