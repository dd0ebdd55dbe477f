/*
 * Hosts the Compose UI and passes Activity lifecycle events to a view model and to
 * PreviewCameraAccessService. LiveCamApp calls bindEffects to build an effect runner from the view
 * model and a gateway from MainGatewayFactory. The Activity keeps the latest runner and closes it
 * in onDestroy. Resume, focus and pause reach both the preview service and the view model. An
 * "end_preview" extra on the starting or a new intent ends the preview.
 */
package ru.obvalix.livecamwallpaper.presentation

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.obvalix.livecamwallpaper.presentation.compose.host.MainGatewayFactory
import ru.obvalix.livecamwallpaper.presentation.compose.host.MainHostEffectRunner
import ru.obvalix.livecamwallpaper.presentation.compose.host.MainHostViewModel
import ru.obvalix.livecamwallpaper.presentation.compose.host.MainUiCallbacks
import ru.obvalix.livecamwallpaper.presentation.compose.root.LiveCamApp
import ru.obvalix.livecamwallpaper.presentation.compose.theme.LiveCamTheme
import ru.obvalix.livecamwallpaper.presentation.wallpapers.preview.PreviewCameraAccessService

class MainActivity : ComponentActivity() {
    /** Host-owned state survives rotation; renderer/resource effects rebind to each Activity. */
    private val host: MainHostViewModel by viewModel()
    private val gatewayFactory: MainGatewayFactory by inject()
    private var runner: MainHostEffectRunner? = null
    /**
     * Registered as a field initializer so the launcher exists before the Activity starts; the
     * permission is re-checked so the view model gets true only when the camera permission is
     * actually held.
     */
    private val cameraPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        host.permissionResult(
            granted && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED,
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        consumePreviewEnd(intent)
        // A null bundle means a fresh start, so recreation after rotation or state restore logs no
        // second launch.
        if (savedInstanceState == null) host.logLaunch()
        setContent { LiveCamTheme { LiveCamApp(host, ::bindEffects) { isChangingConfigurations } } }
    }

    /**
     * Each call overwrites runner, so onDestroy closes only the most recently bound one.
     */
    fun bindEffects(ui: MainUiCallbacks): MainHostEffectRunner {
        val boundRunner = MainHostEffectRunner(
            host,
            gatewayFactory.create(
                this,
                { cameraPermission.launch(Manifest.permission.CAMERA) },
                ui,
            ),
        )
        runner = boundRunner
        return boundRunner
    }

    override fun onResume() {
        super.onResume()
        PreviewCameraAccessService.hostResumed()
        host.onHostResumed()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Window focus can return while the Activity stays resumed, and onResume does not report
        // that; the state check stops a focus gain outside RESUMED from signalling a resumed host.
        if (hasFocus && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            PreviewCameraAccessService.hostResumed()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        consumePreviewEnd(intent)
    }

    private fun consumePreviewEnd(intent: Intent) {
        if (intent.getBooleanExtra("end_preview", false)) {
            // Clearing the extra means a later read of this same Intent object does not end the
            // preview again.
            intent.removeExtra("end_preview")
            PreviewCameraAccessService.endPreview()
        }
    }

    override fun onPause() {
        PreviewCameraAccessService.hostPaused()
        host.onHostPaused()
        super.onPause()
    }

    override fun onDestroy() {
        // The flag lets the runner tell a configuration change from a final destroy; runner is
        // null if bindEffects never ran.
        runner?.close(isChangingConfigurations)
        super.onDestroy()
    }
}
