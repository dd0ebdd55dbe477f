package ru.obvalix.livecamwallpaper

import android.graphics.Bitmap
import android.hardware.Camera
import java.io.ByteArrayOutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamera

/**
 * The device camera for the wallpaper tests: Robolectric's shadow camera, which hands a picture out
 * as JPEG data (the shadow's own is empty) and remembers the camera whose preview runs.
 */
@Suppress("DEPRECATION")
@Implements(Camera::class)
class CameraDevice : ShadowCamera() {
    @RealObject
    private lateinit var camera: Camera

    @Implementation
    override fun startPreview() {
        super.startPreview()
        previewing = camera
    }

    @Implementation
    override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        val picture = ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        jpeg?.onPictureTaken(picture.toByteArray(), camera)
    }

    companion object {
        @Volatile
        var previewing: Camera? = null
    }
}
