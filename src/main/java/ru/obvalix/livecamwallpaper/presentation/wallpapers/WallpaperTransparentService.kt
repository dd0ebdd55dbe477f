/*
 * Runs a live wallpaper whose engines stream the camera onto the wallpaper surface in Transparent
 * mode. Every lifecycle callback records a flag and calls syncCamera, which decides from
 * visibility, surface availability and validity, and destruction whether to start or stop the
 * stream. A start is skipped while one is already requested, and a stop is skipped when nothing
 * was started. Camera status arrives through a callback that is handed to the main looper before
 * it changes engine state. In preview mode the engine also claims and releases a session through
 * PreviewCameraAccessService.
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

class WallpaperTransparentService : WallpaperService() {

    override fun onCreateEngine(): WallpaperService.Engine {
        return WallpaperTransparentEngine()
    }

    inner class WallpaperTransparentEngine : WallpaperService.Engine() {
        /**
         * Its id ties this engine's camera service and preview session claims together.
         */
        private val diagnostics = WallpaperEngineDiagnostics(WallpaperPreferences.Mode.Transparent)
        private val mainHandler = Handler(Looper.getMainLooper())
        private var wantedVisible = false
        /**
         * Prevents a second start while one is requested; an Error status resets it so a later
         * sync can retry.
         */
        private var streamRequested = false
        /**
         * Remains true after an error, so the stop still runs when streaming conditions end.
         */
        private var cameraWorkRequested = false
        private var surfaceAvailable = false
        private var destroyed = false
        /**
         * Session claimed for preview use, or null if the claim returned nothing.
         */
        private var previewSession: String? = null
        private var currentStatus: CameraStreamStatus? = null

        /**
         * Looked up in the Koin scope lazily, and the synchronized mode makes the lookup run once.
         */
        @OptIn(KoinInternalApi::class)
        private val interactor: PreferencesInteractor by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            getKoinScope().get(PreferencesInteractor::class)
        }

        /**
         * The first touch creates this listener and, through the method reference, the camera
         * service.
         */
        private val tripleTouchListener: TripleTouchListener by lazy {
            TripleTouchListener(
                onTripleClicked = cameraStreamService::onTripleClicked
            )
        }

        /**
         * Status updates are re-posted to mainHandler so they are applied on the main looper.
         */
        private val cameraServiceCallback: (CameraStreamStatus) -> Unit = { status ->
            mainHandler.post {
                // Ignores status posts that are queued after onDestroy removed pending messages.
                if (destroyed) return@post
                currentStatus = status
                // Clearing the flag lets the next syncCamera call with conditions met start a new
                // stream.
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
         * Example: onSurfaceCreated runs while the engine is still hidden, so nothing starts or
         * stops. visibility true then starts the stream, and repeated onSurfaceChanged calls
         * return early because streamRequested is set.
         */
        private fun syncCamera() {
            val canStream = wantedVisible &&
                surfaceAvailable &&
                surfaceHolder.surface.isValid &&
                !destroyed
            if (canStream && isPreview) {
                val claimedSession = PreviewCameraAccessService.claim(diagnostics.id)
                // A new non-null session replaces the old one only after the old one is released;
                // a null result leaves the held session in place.
                if (claimedSession != null && claimedSession != previewSession) {
                    previewSession?.let { PreviewCameraAccessService.release(it, diagnostics.id) }
                    previewSession = claimedSession
                }
            }
            if (canStream) {
                if (streamRequested) return
                streamRequested = true
                cameraWorkRequested = true
                cameraStreamService.startCameraStreamToSurface(surfaceHolder, WallpaperPreferences.Mode.Transparent)
            } else {
                // A stop is sent only when a start was requested since the last stop.
                if (!cameraWorkRequested) return
                streamRequested = false
                cameraWorkRequested = false
                cameraStreamService.stopCameraStreamToSurface()
            }
        }

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            if (isPreview) {
                // Preview engines claim a session as soon as they are created.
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
            // Streaming stops before super tears the surface down.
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
            // Setting destroyed before clearing the handler makes any later status post a no-op;
            // the camera service is then shut down and the preview session released.
            destroyed = true
            mainHandler.removeCallbacksAndMessages(null)
            cameraStreamService.onDestroy()
            previewSession?.let { PreviewCameraAccessService.release(it, diagnostics.id) }
            super.onDestroy()
        }
    }

}
