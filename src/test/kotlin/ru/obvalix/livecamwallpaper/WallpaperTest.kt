/*
 * Drives the transparent and mirror wallpaper engines by hand, with two fake cameras: back id 0
 * mounted at 90° and front id 1 at 270°. Each test waits in real time for the camera that
 * CameraDevice.previewing reports. The tests check which camera opens, that its preview goes to
 * the engine's surface, and that focus follows the stored preference. They also check that the
 * camera is released on hide and destroy. Finally, a triple tap must save a JPEG only when the
 * mode's TRIPLE_CLICK_PHOTO preference is set. Saved pictures are judged from the insert and
 * update statements recorded by the shadow content resolver.
 */
package ru.obvalix.livecamwallpaper

import android.hardware.Camera
import android.provider.MediaStore
import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import android.view.Surface
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDisplay
import ru.obvalix.livecamwallpaper.presentation.wallpapers.WallpaperMirrorService
import ru.obvalix.livecamwallpaper.presentation.wallpapers.WallpaperTransparentService

@Suppress("DEPRECATION")
@RunWith(AndroidJUnit4::class)
@Config(shadows = [CameraDevice::class])
class WallpaperTest {

    @Before
    fun cameras() {
        ShadowCamera.clearCameraInfo()
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 270 })
        // Clearing the previewing camera keeps awaitPreview from returning a camera left over from
        // an earlier test.
        CameraDevice.previewing = null
    }

    @Test
    fun transparentStreamsTheBackCameraUntilHiddenAndReleasesOnDestroy() {
        storeOnly()
        val engine = visibleEngine(WallpaperTransparentService::class.java)
        val camera = awaitPreview()
        // Id 0 is the back camera in the infos added by cameras().
        assertEquals(0, ShadowCamera.getLastOpenedCameraId())
        assertEquals(engine.surfaceHolder, shadowOf(camera).previewDisplay)
        // Autofocus is on when nothing is stored.
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera.parameters.focusMode)
        // Hiding the wallpaper must release the camera. Showing it again must open a new instance,
        // which awaitPreview(after = camera) tells apart from the released one.
        engine.onVisibilityChanged(false)
        await { shadowOf(camera).isReleased }
        engine.onVisibilityChanged(true)
        val again = awaitPreview(after = camera)
        engine.onDestroy()
        await { shadowOf(again).isReleased }
    }

    @Test
    fun mirrorStreamsTheFrontCameraWithItsAutofocusSetting() {
        storeOnly {
            // Preference keys are the mode's prefix plus the setting name. This one turns
            // autofocus off for the mirror mode.
            this[booleanPreferencesKey("mirror_FOCUS")] = false
            this[booleanPreferencesKey("mirror_TRIPLE_CLICK_PHOTO")] = true
        }
        // Landscape with the display turned 90°, so the picture rotation depends on the display as
        // well as the camera.
        RuntimeEnvironment.setQualifiers("+land")
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90)
        val engine = visibleEngine(WallpaperMirrorService::class.java)
        val camera = awaitPreview()
        assertEquals(1, ShadowCamera.getLastOpenedCameraId())
        assertTrue(camera.parameters.focusMode != Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
        // With the display turned, the front camera's picture turns the other way from a back one's.
        tripleTap(engine)
        await { published() }
        // Rotation 0 fits the front camera's 270° plus the display's 90°, modulo 360. The back
        // camera with an upright display gives 90 in the next test.
        assertEquals("0", camera.parameters.get("rotation"))
        engine.onDestroy()
        await { shadowOf(camera).isReleased }
    }

    @Test
    fun tripleTapSavesAPictureOnlyWhenEnabled() {
        storeOnly()
        // The first engine runs with no photo preference stored. After 300 ms of real time, no
        // image row may have been inserted.
        val disabled = visibleEngine(WallpaperTransparentService::class.java)
        awaitPreview()
        tripleTap(disabled)
        Thread.sleep(300)
        assertTrue(pictures().isEmpty())
        disabled.onDestroy()

        // The store is reset with the preference set, and a fresh engine is created so it reads
        // the new value.
        storeOnly { this[booleanPreferencesKey("transparent_TRIPLE_CLICK_PHOTO")] = true }
        val enabled = visibleEngine(WallpaperTransparentService::class.java)
        val camera = awaitPreview()
        tripleTap(enabled)
        await { pictures().isNotEmpty() }
        val picture = pictures().single()
        // The saved row is named IMG_<digits>.jpg and placed under the Pictures relative path.
        assertTrue(picture.getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches(Regex("IMG_\\d+\\.jpg")))
        assertEquals("Pictures", picture.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        // The picture is published: its row is set back from pending once the JPEG is written.
        await { published() }
        // The picture is turned by the back camera's mounting angle, as the display is upright.
        assertEquals("90", camera.parameters.get("rotation"))
        // The preview goes on after the picture.
        await { shadowOf(camera).isPreviewing }
        enabled.onDestroy()
    }

    /** Creates the service and its engine, then calls the engine as the system does for a home wallpaper. */
    private fun visibleEngine(type: Class<out WallpaperService>): WallpaperService.Engine {
        // Only onCreateEngine is taken from the service. The engine's lifecycle calls below are
        // made by hand.
        val engine = Robolectric.buildService(type).create().get().onCreateEngine()
        val connection = Class.forName("android.service.wallpaper.WallpaperService\$IWallpaperEngineWrapper")
        // Unsafe.allocateInstance builds the engine wrapper without running its constructor, which
        // would need a real system connection.
        val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
        val wrapper = unsafe.javaClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, connection)
        // With mIsPreview false, the engine reports that it is a home wallpaper rather than the
        // picker's preview.
        connection.getDeclaredField("mIsPreview").apply { isAccessible = true }.setBoolean(wrapper, false)
        WallpaperService.Engine::class.java.getDeclaredField("mIWallpaperEngine").apply { isAccessible = true }.set(engine, wrapper)
        val holder = engine.surfaceHolder
        // Calls follow the system's order: create, surface created, surface changed (format 1,
        // 1080×2400), then visible.
        engine.onCreate(holder)
        engine.onSurfaceCreated(holder)
        engine.onSurfaceChanged(holder, 1, 1080, 2400)
        engine.onVisibilityChanged(true)
        return engine
    }

    /**
     * Waits until CameraDevice reports a previewing camera that is not the one passed in. That
     * lets a caller wait for the camera reopened after a release.
     */
    private fun awaitPreview(after: Camera? = null): Camera {
        await { CameraDevice.previewing.let { it != null && it !== after && shadowOf(it).isPreviewing } }
        return CameraDevice.previewing!!
    }

    /**
     * Three ACTION_DOWN events at the same point and time count as one triple tap.
     */
    private fun tripleTap(engine: WallpaperService.Engine) = repeat(3) {
        engine.onTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
    }

    private val resolver get() = shadowOf(ApplicationProvider.getApplicationContext<App>().contentResolver)

    /**
     * True once any update sets IS_PENDING to 0, meaning the picture's row has been published.
     */
    private fun published() =
        resolver.updateStatements.any { it.contentValues.getAsInteger(MediaStore.Images.Media.IS_PENDING) == 0 }

    /**
     * Content values of every row inserted into the external images collection.
     */
    private fun pictures() = resolver
        .insertStatements.filter { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI }.map { it.contentValues }
}
