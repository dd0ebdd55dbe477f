/*
 * Runs a live wallpaper whose engines stream the camera onto the wallpaper surface in Mirror mode.
 * Each lifecycle callback updates a few flags and then calls syncCamera. syncCamera checks
 * visibility, surface state and destruction against what was already requested, and then starts or
 * stops the stream. Status updates from the camera service are re-posted to the main looper before
 * they touch engine state. Preview engines also hold a session from PreviewCameraAccessService,
 * which can be swapped while streaming and is released on destroy.
 */
package ru.obvalix.livecamwallpaper.presentation.wallpapers

import android.os.Handler
import android.os.Looper
import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import android.view.SurfaceHolder

import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi

import ru.obvalix.livecamwallpaper.domain.interactors.PreferencesInteractor
import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences
import ru.obvalix.livecamwallpaper.presentation.utils.TripleTouchListener
import ru.obvalix.livecamwallpaper.presentation.wallpapers.model.CameraStreamStatus
import ru.obvalix.livecamwallpaper.presentation.wallpapers.preview.PreviewCameraAccessService
import ru.obvalix.livecamwallpaper.presentation.wallpapers.services.CameraOldStreamService

class WallpaperMirrorService : WallpaperService() {

    override fun onCreateEngine(): WallpaperService.Engine {
        return WallpaperMirrorEngine()
    }

    inner class WallpaperMirrorEngine : WallpaperService.Engine() {
        /**
         * Its id is passed to the camera service and to every preview access claim or release,
         * tying them to this engine.
         */
        private val diagnostics = WallpaperEngineDiagnostics(WallpaperPreferences.Mode.Mirror)
        private val mainHandler = Handler(Looper.getMainLooper())
        private var wantedVisible = false
        /**
         * Guards against repeated starts and is cleared on error, so the next sync can start
         * again.
         */
        private var streamRequested = false
        /**
         * Stays set until a stop is issued, so a stream that failed is still stopped once the
         * streaming conditions go away.
         */
        private var cameraWorkRequested = false
        private var surfaceAvailable = false
        private var destroyed = false
        /**
         * Preview camera session held by this engine, or null when none was claimed.
         */
        private var previewSession: String? = null
        private var currentStatus: CameraStreamStatus? = null

        /**
         * Resolved from the Koin scope on first use, and the synchronized lazy runs that lookup
         * once even under concurrent first access.
         */
        @OptIn(KoinInternalApi::class)
        private val interactor: PreferencesInteractor by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            getKoinScope().get(PreferencesInteractor::class)
        }

        /**
         * Built on the first touch, which in turn creates the camera service if it does not exist
         * yet.
         */
        private val tripleTouchListener: TripleTouchListener by lazy {
            TripleTouchListener(
                onTripleClicked = cameraStreamService::onTripleClicked
            )
        }

        /**
         * Posting to mainHandler applies status changes on the main looper, whatever thread the
         * camera service reports from.
         */
        private val cameraServiceCallback: (CameraStreamStatus) -> Unit = { status ->
            mainHandler.post {
                // Drops posts that are queued after onDestroy has already cleared the handler.
                if (destroyed) return@post
                currentStatus = status
                // After an error, the next syncCamera call that meets the streaming conditions
                // issues a fresh start instead of returning early.
                if (status is CameraStreamStatus.Error) streamRequested = false
                diagnostics.log(this, "status", status)
            }
        }

        private val cameraStreamService: CameraOldStreamService by lazy {
            CameraOldStreamService(
                applicationContext,
                cameraServiceCallback,
                interactor = interactor,
                diagnosticsId = diagnostics.id,
            )
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            diagnostics.log(this, "visibility=$visible", currentStatus)
            wantedVisible = visible
            syncCamera()
        }

        /**
         * Example: visibility true arrives before any surface exists, so canStream is false and,
         * with no work requested, nothing is stopped. onSurfaceCreated then starts the stream, and
         * the following onSurfaceChanged finds streamRequested set and returns.
         */
        private fun syncCamera() {
            val canStream = wantedVisible &&
                surfaceAvailable &&
                surfaceHolder.surface.isValid &&
                !destroyed
            if (canStream && isPreview) {
                val claimedSession = PreviewCameraAccessService.claim(diagnostics.id)
                // A null claim keeps the current session. A different session replaces the held
                // one after the old one is released under this engine's id.
                if (claimedSession != null && claimedSession != previewSession) {
                    previewSession?.let { PreviewCameraAccessService.release(it, diagnostics.id) }
                    previewSession = claimedSession
                }
            }
            if (canStream) {
                if (streamRequested) return
                streamRequested = true
                cameraWorkRequested = true
                cameraStreamService.startCameraStreamToSurface(surfaceHolder, WallpaperPreferences.Mode.Mirror)
            } else {
                // Hiding an engine that never requested a stream does nothing.
                if (!cameraWorkRequested) return
                streamRequested = false
                cameraWorkRequested = false
                cameraStreamService.stopCameraStreamToSurface()
            }
        }

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            if (isPreview) {
                // The session claimed here may later be replaced by syncCamera.
                previewSession = PreviewCameraAccessService.claim(diagnostics.id)
            }
            diagnostics.log(this, "create", currentStatus)
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            surfaceAvailable = true
            syncCamera()
            diagnostics.log(this, "surface_created", currentStatus)
        }

        override fun onSurfaceChanged(
            holder: SurfaceHolder,
            format: Int,
            width: Int,
            height: Int
        ) {
            super.onSurfaceChanged(holder, format, width, height)
            surfaceAvailable = true
            syncCamera()
            diagnostics.log(this, "surface_changed=${width}x$height", currentStatus)
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            // The flag is cleared and the stream stopped before super runs, while the surface
            // still exists.
            surfaceAvailable = false
            syncCamera()
            diagnostics.log(this, "surface_destroyed", currentStatus)
            super.onSurfaceDestroyed(holder)
        }

        override fun onTouchEvent(event: MotionEvent?) {
            super.onTouchEvent(event)
            tripleTouchListener.touchEvent(event)
        }

        override fun onDestroy() {
            diagnostics.log(this, "destroy", currentStatus)
            // Marked first so that late status posts are ignored, then pending posts are dropped
            // before the camera service shuts down and any preview session is released.
            destroyed = true
            mainHandler.removeCallbacksAndMessages(null)
            cameraStreamService.onDestroy()
            previewSession?.let { PreviewCameraAccessService.release(it, diagnostics.id) }
            super.onDestroy()
        }
    }

}
