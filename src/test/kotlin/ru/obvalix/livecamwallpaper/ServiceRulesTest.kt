/*
 * Checks three service rules under Robolectric. Which store's feature checker follows Remote
 * Config. How PreviewCameraAccessService keeps a preview session alive while engines claim and
 * release it. That CameraOldStreamService retries a camera that fails to open and then reports the
 * failure. Remote values reach the checkers through remote(), which writes a JSON file and then
 * fetches and activates it. The @After hook resets those values after every test.
 */
package ru.obvalix.livecamwallpaper

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.view.SurfaceView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.obvalix.livecamwallpaper.domain.FeatureCheckerGooglePlay
import ru.obvalix.livecamwallpaper.domain.FeatureCheckerRustore
import ru.obvalix.livecamwallpaper.domain.FeatureToggle
import ru.obvalix.livecamwallpaper.domain.interactors.PreferencesInteractor
import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences.Mode
import ru.obvalix.livecamwallpaper.presentation.wallpapers.model.CameraStreamStatus
import ru.obvalix.livecamwallpaper.presentation.wallpapers.preview.PreviewCameraAccessService
import ru.obvalix.livecamwallpaper.presentation.wallpapers.services.CameraOldStreamService
import ru.obvalix.livecamwallpaper.data.repository.PreferencesRepository
import org.koin.core.context.GlobalContext

@RunWith(AndroidJUnit4::class)
class ServiceRulesTest {
    private val application get() = ApplicationProvider.getApplicationContext<App>()

    /**
     * remote(null) writes "{}" and activates it, so values pushed by one test do not carry into
     * the next.
     */
    @After
    fun noRemoteValues() = remote(null)

    @Test
    fun storeTogglesComeFromRemoteConfigExceptWhereTheStoreFixesThem() {
        val rustore = FeatureCheckerRustore(Firebase.remoteConfig)
        val googlePlay = FeatureCheckerGooglePlay(Firebase.remoteConfig)
        // remote_config_defaults.xml
        assertTrue(rustore.isEnabled(FeatureToggle.LIVECAM_ALL_ADS))
        // With nothing pushed, the defaults give LIVECAM_ALL_ADS true and LIGHT_ADS_FOR_RUSTORE
        // false.
        assertFalse(rustore.isEnabled(FeatureToggle.LIGHT_ADS_FOR_RUSTORE))
        // Both values are flipped, so the RuStore checker's next answers must come from the remote
        // side.
        remote("""{"LIVECAM_ALL_ADS": "false", "LIGHT_ADS_FOR_RUSTORE": "true"}""")
        assertFalse(rustore.isEnabled(FeatureToggle.LIVECAM_ALL_ADS))
        assertTrue(rustore.isEnabled(FeatureToggle.LIGHT_ADS_FOR_RUSTORE))
        // The Google Play checker keeps giving the default answers after the push, so these two
        // toggles are fixed for that store whatever Remote Config holds.
        assertTrue(googlePlay.isEnabled(FeatureToggle.LIVECAM_ALL_ADS))
        assertFalse(googlePlay.isEnabled(FeatureToggle.LIGHT_ADS_FOR_RUSTORE))
    }

    @Test
    fun previewSessionIsHeldUntilItsLastEngineLetsGoAfterThePicker() {
        val answers = mutableListOf<Int>()
        val receiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
            override fun onReceiveResult(resultCode: Int, resultData: android.os.Bundle?) { answers += resultCode }
        }
        // The intent carries the session id and a receiver for the service's answer.
        // startCommand(0, 1) passes flags 0 and start id 1.
        val service = Robolectric.buildService(
            PreviewCameraAccessService::class.java,
            Intent().putExtra("preview_session", "session").putExtra("preview_receiver", receiver),
        ).create().startCommand(0, 1).get()
        // The answer is posted through a main-looper Handler, so the looper must run before the
        // receiver records result code 1.
        advance(1)
        assertEquals(listOf(1), answers)
        // The service must still be in the foreground with a notification posted while the session
        // is held.
        assertTrue(shadowOf(service).isForegroundStopped.not() && shadowOf(service).lastForegroundNotification != null)
        assertTrue(PreviewCameraAccessService.active("session"))
        // Before the picker opens, an engine letting go does not end the session.
        assertEquals("session", PreviewCameraAccessService.claim(1))
        PreviewCameraAccessService.release("session", 1)
        assertTrue(PreviewCameraAccessService.active("session"))
        // Once the picker is marked launched, the session ends when the last claiming engine lets
        // go. With engines 2 and 3 holding it, releasing 2 keeps it and releasing 3 ends it.
        PreviewCameraAccessService.launched("session")
        assertEquals("session", PreviewCameraAccessService.claim(2))
        assertEquals("session", PreviewCameraAccessService.claim(3))
        PreviewCameraAccessService.release("session", 2)
        assertTrue(PreviewCameraAccessService.active("session"))
        PreviewCameraAccessService.release("session", 3)
        assertFalse(PreviewCameraAccessService.active("session"))
        // Ending the last claim also makes the service stop itself, and later claims get null.
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertNull(PreviewCameraAccessService.claim(4))
    }

    @Test
    fun cameraThatNeverOpensIsRetriedThenReported() {
        val statuses = mutableListOf<CameraStreamStatus>()
        var attempts = 0
        // A StandardTestDispatcher runs queued coroutines only when its scheduler is advanced, so
        // each retry waits for the loop below.
        val dispatcher = StandardTestDispatcher()
        val stream = CameraOldStreamService(
            application,
            { statuses += it },
            PreferencesInteractor(PreferencesRepository(application)),
            cameraOpener = { attempts++; throw RuntimeException("camera in use") },
            dispatcher = dispatcher,
        )
        stream.startCameraStreamToSurface(SurfaceView(application).holder, Mode.Transparent)
        // Twenty rounds of draining the scheduler, with short real sleeps between them, leave room
        // for every retry. Exactly five attempts are then expected, so retrying stops after the
        // fifth failure.
        repeat(20) { dispatcher.scheduler.advanceUntilIdle(); Thread.sleep(10) }
        assertEquals(5, attempts)
        assertEquals(CameraStreamStatus.Initialization, statuses.first())
        // The first status reported is Initialization, and the last is an Error of type
        // OpenCameraFailed.
        assertEquals(CameraStreamStatus.Error.Type.OpenCameraFailed, (statuses.last() as CameraStreamStatus.Error).type)
    }
}
