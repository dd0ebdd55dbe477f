/*
 * Streams a live camera preview onto a wallpaper SurfaceHolder through the legacy
 * android.hardware.Camera API, takes a JPEG photo on triple click and releases the camera on stop
 * or destroy. Each start, stop and destroy bumps requestVersion and does its camera work in a
 * coroutine under cameraMutex. A coroutine that reaches the lock after a newer request has been
 * made does nothing. Start opens the camera with retries, sets orientation, preview size and
 * focus, then keeps collecting preferences until the next request cancels it. Status goes out
 * through onCameraListener, and once onDestroy has run every public method returns at once.
 */
package ru.obvalix.livecamwallpaper.presentation.wallpapers.services

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.hardware.Camera.CameraInfo
import android.util.DisplayMetrics
import android.view.Surface
import android.view.SurfaceHolder
import android.view.WindowManager
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ru.obvalix.livecamwallpaper.domain.interactors.PreferencesInteractor
import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences
import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences.Mode
import ru.obvalix.livecamwallpaper.presentation.utils.CameraUtils
import ru.obvalix.livecamwallpaper.presentation.utils.ImageSaver
import ru.obvalix.livecamwallpaper.presentation.utils.WallpaperUtils
import ru.obvalix.livecamwallpaper.presentation.utils.runWithRetry
import ru.obvalix.livecamwallpaper.presentation.wallpapers.model.CameraStreamStatus
import ru.obvalix.livecamwallpaper.presentation.wallpapers.model.CameraStreamStatus.Error

/**
 * Контроллер потока для устройств со старой версией API камеры
 *
 * @param onCameraListener слушатель различных событий камеры
 */
class CameraOldStreamService(
    private val applicationContext: Context,
    private val onCameraListener: (CameraStreamStatus) -> Unit,
    private val interactor: PreferencesInteractor,
    private val diagnosticsId: Int = 0,
    private val cameraOpener: ((Mode) -> Camera)? = null,
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ICameraStreamService {

    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling the scope, so later
     * requests can still launch.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + dispatcher)
    /**
     * Serializes every touch of camera, cameraVersion, cameraId and surfaceHolder across start,
     * stop, photo and destroy coroutines.
     */
    private val cameraMutex = Mutex()
    /**
     * Each request captures its own incremented value. Example: start takes 1, stop takes 2 before
     * start holds the lock, so start sees 1 != 2 and skips.
     */
    private val requestVersion = AtomicLong()

    /**
     * Объект для управления камерой
     */
    private var camera: Camera? = null
    /**
     * Version of the start request that opened the current camera, or 0 when none is open;
     * takePhoto only shoots when it equals requestVersion.
     */
    private var cameraVersion: Long = 0
    /** The id of the camera that takePhoto reads its mounting angle from. */
    private var cameraId = 0
    /**
     * The current start coroutine; later requests cancel it, which also ends its preferences
     * collection.
     */
    private var streamJob: Job? = null
    /**
     * Kept so jpegCallback can restart the preview on the same surface after a photo.
     */
    private var surfaceHolder: SurfaceHolder? = null

    /**
     * Read without the lock from the caller thread and from the camera callback.
     */
    @Volatile
    private var destroyed = false

    /**
     * Written under the lock, but read without it in onTripleClicked.
     */
    @Volatile
    private var wallpaperPreferences: WallpaperPreferences? = null

    private fun getDisplayMetrics(): DisplayMetrics {
        return applicationContext.resources.displayMetrics
    }

    /**
     * Nullable so onDestroy can drop it; when null, setIdealPictureSize writes the parameters back
     * unchanged.
     */
    private var wallpaperUtils: WallpaperUtils? = WallpaperUtils(getDisplayMetrics())

    override fun startCameraStreamToSurface(surfaceHolder: SurfaceHolder, mode: Mode) {
        if (destroyed) return
        // This value ties the coroutine to this call; any later call makes it stale.
        val version = requestVersion.incrementAndGet()
        streamJob?.cancel()
        streamJob = coroutineScope.launch {
            var cameraOpened = false
            var streamStarted = false
            try {
                // The flow is obtained outside the lock; its first value is awaited inside.
                val preferencesFlow = interactor.getWallpaperPreferences(mode)
                cameraMutex.withLock {
                    if (version != requestVersion.get()) return@withLock
                    try {
                        // Releases any earlier camera first, so at most one camera is held.
                        stopStreamInternal()
                        this@CameraOldStreamService.surfaceHolder = surfaceHolder
                        onCameraListener(CameraStreamStatus.Initialization)
                        // Suspends until preferences arrive; startStreamCameraInternal reads them
                        // for focus.
                        wallpaperPreferences = preferencesFlow.first()
                        runWithRetry(
                            maxRetries = 5,
                            delayMs = 1000,
                            block = {
                                cameraOpened = false
                                try {
                                    // A cancelled start stops here before opening the camera.
                                    currentCoroutineContext().ensureActive()
                                    // Stored for takePhoto, which reads the mounting angle of this
                                    // id.
                                    cameraId = mode.toCameraSide()
                                    camera = cameraOpener?.invoke(mode)
                                        ?: Camera.open(cameraId)
                                    cameraVersion = version
                                    cameraOpened = true
                                    currentCoroutineContext().ensureActive()
                                    // A check failure throws IllegalStateException, which the
                                    // catch below turns into a release and rethrow.
                                    check(surfaceHolder.surface.isValid) {
                                        "Preview surface is unavailable"
                                    }
                                    this@CameraOldStreamService.surfaceHolder = surfaceHolder
                                    startStreamCameraInternal(surfaceHolder)
                                    currentCoroutineContext().ensureActive()
                                    onCameraListener(CameraStreamStatus.IsStarted("Camera opened"))
                                    streamStarted = true
                                } catch (error: Exception) {
                                    // Releases whatever this attempt opened before rethrowing, so
                                    // the next attempt starts with no camera held.
                                    stopStreamInternal()
                                    throw error
                                }
                            },
                            onRetryError = { error ->
                                onCameraListener(
                                    CameraStreamStatus.Error(
                                        if (cameraOpened) {
                                            // The camera opened but a later step failed.
                                            Error.Type.CameraStateError
                                        } else {
                                            // The failure came from opening the camera itself.
                                            Error.Type.OpenCameraFailed
                                        },
                                        error,
                                    )
                                )
                            }
                        )
                    } catch (error: CancellationException) {
                        // A start cancelled while holding the lock releases its camera, and
                        // rethrowing keeps the cancellation going.
                        stopStreamInternal()
                        throw error
                    }
                }
                // Collection runs only after a successful start and suspends until streamJob is
                // cancelled.
                if (streamStarted) {
                    preferencesFlow.collect { preferences ->
                        cameraMutex.withLock {
                            // Updates from a superseded request are dropped.
                            if (version == requestVersion.get()) {
                                wallpaperPreferences = preferences
                            }
                        }
                    }
                }
            } catch (error: CancellationException) {
                // Cancellation is rethrown rather than reported as a camera error.
                throw error
            } catch (error: Exception) {
                cameraMutex.withLock {
                    // Releases and reports only if no newer request has taken over.
                    if (version == requestVersion.get()) {
                        stopStreamInternal()
                        onCameraListener(
                            CameraStreamStatus.Error(Error.Type.CameraStateError, error)
                        )
                    }
                }
            }
        }
    }

    /**
     * Запускает отображение потока с камеры согласно [wallpaperPreferences]
     */
    private fun startStreamCameraInternal(holder: SurfaceHolder) {
        val currentCamera = checkNotNull(camera) { "Camera is unavailable" }
        // Orientation and preview size go in before setPreviewDisplay and startPreview.
        setCameraOrientation()
        setIdealPictureSize()
        currentCamera.setPreviewDisplay(holder)
        currentCamera.startPreview()
        observeFirstFrame(currentCamera)
        try {
            // A focus-mode failure is swallowed so the running preview is kept.
            setFocus(wallpaperPreferences?.isFocus == true)
        } catch (_: RuntimeException) {
        }
    }

    private fun observeFirstFrame(camera: Camera) {}

    /**
     * Устанавливает режим фокусировки для [camera]
     */
    private fun setFocus(isFocus: Boolean) {
        // With focus off, the focus mode is left as it is.
        if (isFocus) {
            camera?.let {
                // Parameters are read, changed and written back as a whole.
                val cameraParameters = it.parameters
                cameraParameters?.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                it.parameters = cameraParameters
            }
        }
    }

    /**
     * Устанавливает подходящий размер превью камеры
     */
    private fun setIdealPictureSize() {
        camera?.apply {
            parameters = parameters?.apply {
                // A null ideal size leaves the preview size unchanged.
                wallpaperUtils?.getIdealSize(this)?.let { size ->
                    setPreviewSize(size.width, size.height)
                }
            }
        }
    }

    /**
     * Устанавливает для [camera] ориентацию с учетом ориентации экрана
     */
    private fun setCameraOrientation() {
        // Only undefined and portrait are handled; in landscape the display orientation is not set
        // here.
        when (applicationContext.resources.configuration.orientation) {
            Configuration.ORIENTATION_UNDEFINED -> {
                camera?.setDisplayOrientation(0)
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                camera?.setDisplayOrientation(90)
            }
        }
    }

    override fun stopCameraStreamToSurface() {
        if (destroyed) return
        // Bumping the version makes a start still waiting for the lock skip its work.
        val version = requestVersion.incrementAndGet()
        streamJob?.cancel()
        coroutineScope.launch {
            cameraMutex.withLock {
                if (version != requestVersion.get()) return@withLock
                // Returns null on a clean release, giving IsFinished; otherwise the first release
                // failure is reported.
                val error = stopStreamInternal()
                onCameraListener(
                    if (error == null) {
                        CameraStreamStatus.IsFinished("StopCameraByVisibility")
                    } else {
                        Error(Error.Type.CameraStateError, error)
                    }
                )
            }
        }
    }

    /**
     * Clears the fields before releasing, so state is reset even when a release step fails; with
     * no camera it just returns null.
     */
    private fun stopStreamInternal(): Exception? {
        val currentCamera = camera
        camera = null
        cameraVersion = 0
        surfaceHolder = null
        var releaseError: Exception? = null

        // Each step is guarded on its own, so a failing stopPreview does not skip release.
        fun releaseStep(step: () -> Unit) {
            try {
                step()
            } catch (error: Exception) {
                // Only the first failure is kept and returned.
                if (releaseError == null) releaseError = error
            }
        }

        if (currentCamera != null) {
            releaseStep { currentCamera.stopPreview() }
            releaseStep { currentCamera.setPreviewCallback(null) }
            releaseStep { currentCamera.release() }
        }
        return releaseError
    }

    override fun onTripleClicked() {
        if (destroyed) return
        // Reads the latest preferences without taking the lock.
        if (wallpaperPreferences?.isTripleClickToPhoto == true) {
            coroutineScope.launch {
                // Under the lock, so a photo cannot overlap a start or stop.
                cameraMutex.withLock {
                    try {
                        takePhoto()
                    } catch (error: CancellationException) {
                        throw error
                    } catch (error: Exception) {
                        onCameraListener(
                            CameraStreamStatus.Error(Error.Type.CameraStateError, error)
                        )
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        if (destroyed) return
        // Set before the coroutine launches, so calls made after this return at once.
        destroyed = true
        // Makes any start or stop coroutine still waiting for the lock skip its work.
        requestVersion.incrementAndGet()
        streamJob?.cancel()
        coroutineScope.launch {
            try {
                cameraMutex.withLock {
                    stopStreamInternal()
                    wallpaperUtils = null
                }
            } finally {
                // The scope is cancelled only after cleanup, and the finally block still cancels
                // it if the cleanup coroutine is interrupted.
                coroutineScope.cancel()
            }
        }
    }

    /**
     * Выполняет действие, необходимое для получения [Bitmap] с последующим сохранением его в память устройства
     */
    private fun takePhoto() {
        // No photo without an open camera or when the camera belongs to a superseded request.
        if (destroyed || cameraVersion != requestVersion.get() || camera == null) return
        val windowManager =
            applicationContext.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        // cameraInfo.orientation is the mounting angle of the sensor for cameraId.
        val cameraInfo = CameraInfo().also { Camera.getCameraInfo(cameraId, it) }
        // A front camera turns the other way, as it faces the user.
        val rotation = cameraInfo.orientation -
                (if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) -1 else 1) *
                when (windowManager?.defaultDisplay?.rotation) {
                    // Example: a back camera mounted at 90 with the display at ROTATION_270 gives
                    // 90 - 270 = -180, then (-180 + 360) % 360 = 180.
                    Surface.ROTATION_90 -> 90
                    // Example: a front camera at 270 with ROTATION_90 gives 270 + 90 = 360, which
                    // % 360 turns into 0.
                    Surface.ROTATION_180 -> 180
                    Surface.ROTATION_270 -> 270
                    else -> 0
                }
        camera?.apply {
            parameters = parameters?.apply {
                // Adding 360 before the modulo keeps negative values, such as -180, in the range 0
                // to 359.
                setRotation((rotation + 360) % 360)
            }
        }?.takePicture(null, null, jpegCallback(cameraVersion))
    }

    /**
     * Используется для получения JPEG данных из объекта Camera и последующего
     * сохранения в памяти устройства через объект [ImageSaver]
     */
    private fun jpegCallback(version: Long) = Camera.PictureCallback { data, camera ->
        if (destroyed) return@PictureCallback
        // The callback thread does no work itself; decoding and saving move into the scope under
        // the lock.
        coroutineScope.launch {
            cameraMutex.withLock {
                // Identity check: a camera replaced or released since the shot is ignored.
                if (destroyed || this@CameraOldStreamService.camera !== camera) return@withLock
                // A newer start, stop or destroy also cancels the save.
                if (version != requestVersion.get()) return@withLock
                try {
                    currentCoroutineContext().ensureActive()
                    val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                    ImageSaver(applicationContext).saveBitmapToStorage(bitmap)
                    // Restarts the preview, reapplying orientation, size and focus; a cleared
                    // holder makes checkNotNull throw into the release below.
                    startStreamCameraInternal(checkNotNull(surfaceHolder))
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    // Any failure while saving or restarting releases the camera and reports
                    // CameraStateError.
                    stopStreamInternal()
                    onCameraListener(
                        CameraStreamStatus.Error(Error.Type.CameraStateError, error)
                    )
                }
            }
        }
    }

    private fun WallpaperPreferences.Mode.toCameraSide(): Int {
        return when (this) {
            // Transparent uses the back camera and falls back to id 0 when getCameraId returns
            // null.
            Mode.Transparent -> CameraUtils.getCameraId(CameraInfo.CAMERA_FACING_BACK) ?: 0
            // Mirror uses the front camera and falls back to id 1 when none is found.
            Mode.Mirror -> CameraUtils.getCameraId(CameraInfo.CAMERA_FACING_FRONT) ?: 1
        }
    }
}
