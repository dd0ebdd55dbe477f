/*
 * Asks PreviewCameraAccessService for camera access for a preview session, but only while the
 * activity is resumed and holds the camera permission. The caller calls prepare, and if it gets
 * true, it calls launched once the picker opens. Calling cancel or close releases the session. A
 * random session id, a single pending callback and a 5-second timeout all run on the main-thread
 * handler. Because of this, only one result reaches onReady.
 */
package ru.obvalix.livecamwallpaper.presentation.compose.host

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import java.util.UUID
import ru.obvalix.livecamwallpaper.presentation.wallpapers.preview.PreviewCameraAccessService

class ForegroundPreviewCameraAccess(private val activity: Activity) : PreviewCameraAccess {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * This is the current session id. It stays set while a request is pending or has been granted,
     * and it is null otherwise.
     */
    private var id: String? = null
    private var callback: ((Boolean) -> Unit)? = null
    /**
     * True after launched, so close leaves the session to the service, while the next prepare
     * cancels it first.
     */
    private var committed = false
    /**
     * Once set by close, it stays true, and every later prepare and reply is refused.
     */
    private var closed = false
    /**
     * An activity that is not a LifecycleOwner is never counted as visible, because null == true
     * is false.
     */
    private fun visible(): Boolean =
        !activity.isFinishing && !activity.isDestroyed &&
            (activity as? LifecycleOwner)?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true

    override fun prepare(onReady: (Boolean) -> Unit) {
        if (committed) cancel()
        PreviewCameraAccessService.log("event=prepare visible=${visible()}")
        // A second prepare while a session id is still set is refused, not queued.
        if (closed || id != null || !visible() || ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.CAMERA,
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            PreviewCameraAccessService.log("event=prepare_rejected")
            onReady(false)
            return
        }
        val session = UUID.randomUUID().toString()
        id = session
        callback = onReady
        val receiver = object : ResultReceiver(handler) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                // A stale or abandoned session is released on the service side.
                if (closed || id != session || callback == null) {
                    PreviewCameraAccessService.cancel(session)
                    return
                }
                // Result code 1 counts only if the activity is still visible and the service still
                // reports this session active.
                complete(resultCode == 1 && visible() && PreviewCameraAccessService.active(session))
            }
        }
        // Give up if the service does not answer in time.
        handler.postDelayed({ if (id == session && callback != null) complete(false) }, 5_000)
        try {
            activity.startService(
                Intent(activity, PreviewCameraAccessService::class.java)
                    .putExtra("preview_session", session)
                    .putExtra("preview_receiver", receiver)
            )
        } catch (error: RuntimeException) {
            // If startService throws, for example when the app is in the background, prepare
            // reports failure at once.
            complete(false)
        }
    }

    private fun complete(ready: Boolean) {
        PreviewCameraAccessService.log("event=prepare_result ready=$ready")
        // This clears the pending timeout, so a reply and the timeout cannot both complete the
        // request.
        handler.removeCallbacksAndMessages(null)
        // A null callback means the request was already completed or cancelled, so onReady runs at
        // most once.
        val current = callback ?: return
        callback = null
        // On success the id is kept, so launched, cancel and close can still refer to the session.
        if (!ready) {
            id?.let { PreviewCameraAccessService.cancel(it) }
            id = null
        }
        current(ready)
    }

    override fun launched() {
        PreviewCameraAccessService.log("event=picker_launched")
        committed = true
        id?.let { PreviewCameraAccessService.launched(it) }
    }

    override fun cancel() {
        handler.removeCallbacksAndMessages(null)
        callback = null
        id?.let { PreviewCameraAccessService.cancel(it) }
        id = null
        // Resetting committed lets a new prepare start without cancelling anything twice.
        committed = false
    }

    override fun close() {
        closed = true
        handler.removeCallbacksAndMessages(null)
        callback = null
        if (!committed) id?.let { PreviewCameraAccessService.cancel(it) }
        id = null
    }
}
