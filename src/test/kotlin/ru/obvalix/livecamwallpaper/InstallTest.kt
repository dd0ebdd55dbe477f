/*
 * Drives the install flow under Robolectric. A mode card is opened from the home list and the
 * install button is pressed. The test then acts as the system: it starts the preview camera
 * service the app asked for and reads back the activity intent the app launched. The first test
 * follows the direct live-wallpaper picker and plays the user setting the wallpaper. It then
 * checks that the home card reports the installed mode, and that a second install shows an
 * interstitial dialog before its picker. The second test checks the chooser intent used when the
 * direct picker cannot be resolved. startedPicker expects install to have been pressed first,
 * because it waits for the service intent that follows.
 */
package ru.obvalix.livecamwallpaper

import android.Manifest
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences.Mode
import ru.obvalix.livecamwallpaper.presentation.MainActivity
import ru.obvalix.livecamwallpaper.presentation.compose.contract.HomeCatalogItem
import ru.obvalix.livecamwallpaper.presentation.compose.contract.UiTags
import ru.obvalix.livecamwallpaper.presentation.compose.screens.home.HomeTags
import ru.obvalix.livecamwallpaper.presentation.compose.screens.detail.DetailTags
import ru.obvalix.livecamwallpaper.presentation.wallpapers.WallpaperMirrorService
import ru.obvalix.livecamwallpaper.presentation.wallpapers.WallpaperTransparentService
import ru.obvalix.livecamwallpaper.presentation.wallpapers.preview.PreviewCameraAccessService

/**
 * HomeWallpaperInfoShadow makes the home-screen wallpaper query return the component set through
 * setWallpaperComponent, which the installed-mode check in the first test relies on.
 */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [HomeWallpaperInfoShadow::class])
class InstallTest {
    /**
     * An empty rule is used because ActivityScenario launches MainActivity itself; the rule only
     * finds and drives that activity's composition.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter, so each use fetches the application of the current test's Robolectric environment
     * instead of holding one across tests.
     */
    private val application get() = ApplicationProvider.getApplicationContext<App>()

    @Test
    fun installOpensTheSystemPickerForTheModeThenShowsTheInstalledMode() {
        consentOnly()
        // Granted before launch, so the activity starts with camera access already held; the
        // wallpaper-component permission goes with the reflective setWallpaperComponent call that
        // plays the user's choice below.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, "android.permission.SET_WALLPAPER_COMPONENT")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            install(Mode.Transparent)
            // The direct picker must target the transparent wallpaper service component.
            val picker = startedPicker(scenario)
            assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.action)
            assertEquals(
                ComponentName(application, WallpaperTransparentService::class.java),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName::class.java),
            )
            // The user sets the wallpaper in the picker and comes back.
            WallpaperManager::class.java.getMethod("setWallpaperComponent", ComponentName::class.java)
                .invoke(WallpaperManager.getInstance(application), ComponentName(application, WallpaperTransparentService::class.java))
            // Going down to STARTED pauses the activity and RESUMED resumes it, which is the
            // lifecycle the app sees when the user comes back from the picker.
            scenario.moveToState(Lifecycle.State.STARTED)
            scenario.moveToState(Lifecycle.State.RESUMED)
            compose.onNodeWithTag(DetailTags.Back).performClick()
            compose.await { compose.onAllNodesWithTagExists(HomeTags.List) }
            // The list is lazy, so it is scrolled to the transparent card's key before its
            // installed label can be found.
            compose.onNodeWithTag(HomeTags.List).performScrollToKey(HomeCatalogItem.ModeCard(Mode.Transparent).key)
            compose.await { compose.onAllNodesWithTextExists("Installed on the home screen") }

            // The next install is eligible for an interstitial, which shows before the picker.
            install(Mode.Mirror)
            // The interstitial is a platform dialog rather than compose, so it is found through
            // ShadowDialog; after dismissing it, the test expects the second picker.
            compose.await { ShadowDialog.getLatestDialog()?.isShowing == true }
            ShadowDialog.getLatestDialog().dismiss()
            val second = startedPicker(scenario)
            assertEquals(
                ComponentName(application, WallpaperMirrorService::class.java),
                second.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName::class.java),
            )
            // The analytics decision entry for this attempt must carry reason=eligible_display.
            assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("interstitial_decision") && "reason=eligible_display" in it.msg })
            // The shown interstitial is settled into the mode's cooldown date.
            compose.await { (stored(longPreferencesKey("ADS_MIRROR_DATE")) ?: 0L) > 0L }
        }
    }

    @Test
    fun withoutTheDirectScreenTheChooserOpens() {
        consentOnly()
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        // With checkActivities(true), Robolectric only starts intents that a registered activity
        // resolves, so the direct picker intent cannot start here.
        shadowOf(application).checkActivities(true)
        // Registers a chooser activity whose filter has ACTION_LIVE_WALLPAPER_CHOOSER in the
        // default category, which implicit startActivity needs to match.
        val chooser = ComponentName("com.android.wallpaper.livepicker", "com.android.wallpaper.livepicker.LiveWallpaperActivity")
        shadowOf(application.packageManager).addActivityIfNotPresent(chooser)
        shadowOf(application.packageManager).addIntentFilterForActivity(
            chooser,
            IntentFilter(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER).apply { addCategory(Intent.CATEGORY_DEFAULT) },
        )
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            install(Mode.Mirror)
            // The app falls back to the chooser action and logs a picker success event for it.
            assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, startedPicker(scenario).action)
            assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("intent_picker_wallpaper_success") })
        }
    }

    /**
     * Opens the mode's detail screen and presses install; the Focus toggle appearing marks the
     * detail screen as composed.
     */
    private fun install(mode: Mode) {
        compose.await { compose.onAllNodesWithTagExists(HomeTags.List) }
        compose.clickCard(mode)
        compose.await { compose.onAllNodesWithTagExists(UiTags.Focus) }
        compose.onNodeWithTag(DetailTags.Install).performClick()
    }

    /** Acts as the system: starts the preview camera service the app asked for, then returns the picker intent. */
    private fun startedPicker(scenario: ActivityScenario<MainActivity>): Intent {
        // await polls until the app has started a service, which must be the preview camera
        // service.
        var service: Intent? = null
        compose.await { service = shadowOf(application).nextStartedService; service != null }
        assertEquals(PreviewCameraAccessService::class.java.name, service!!.component?.className)
        // Robolectric only records started services, so the test builds the service itself and
        // delivers onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(PreviewCameraAccessService::class.java, service).create().startCommand(0, 1)
        var picker: Intent? = null
        compose.await {
            // Started activities are recorded on the activity's shadow, so each poll reads them
            // inside onActivity on the main thread.
            scenario.onActivity { picker = shadowOf(it).nextStartedActivity }
            picker != null
        }
        return picker!!
    }
}
