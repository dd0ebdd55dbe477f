/*
 * Checks how a mode is opened from the home list and the camera permission paths around it. With
 * the permission granted, the detail toggles start from their defaults, and their changes reach
 * the store under keys prefixed by the mode. A second mode keeps its own values and lacks the
 * triple-tap option, and a fresh launch reads the saved values back. With the permission denied,
 * no detail screen opens and a message explains why. Once a rationale is due, a Settings action
 * opens the app's details screen. The choose helper waits for the home list before clicking and
 * for the Focus toggle after.
 */
package ru.obvalix.livecamwallpaper

import android.Manifest
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences.Mode
import ru.obvalix.livecamwallpaper.presentation.MainActivity
import ru.obvalix.livecamwallpaper.presentation.compose.contract.UiTags
import ru.obvalix.livecamwallpaper.presentation.compose.screens.detail.DetailTags
import ru.obvalix.livecamwallpaper.presentation.compose.screens.home.HomeTags

@RunWith(AndroidJUnit4::class)
class ModeTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val application get() = ApplicationProvider.getApplicationContext<App>()

    @Test
    fun grantedOpensDetailWhoseSettingsAreSavedAndReadBack() {
        consentOnly()
        // Granted before launch, so a card click opens the detail screen without a permission
        // request.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        ActivityScenario.launch(MainActivity::class.java).use {
            choose(Mode.Transparent)
            compose.onNodeWithTag(DetailTags.Title).assertTextEquals("Transparent phone")
            // Nothing stored: autofocus on, triple-tap photo off.
            compose.onNodeWithTag(UiTags.Focus).performScrollTo().assertIsOn().performClick()
            compose.onNodeWithTag(UiTags.TripleClickPhoto).performScrollTo().assertIsOff().performClick()
            // Each click flips its toggle, so await polls until the stored values are the reverse
            // of the defaults: focus false, triple-tap true.
            compose.await {
                stored(booleanPreferencesKey("transparent_FOCUS")) == false &&
                    stored(booleanPreferencesKey("transparent_TRIPLE_CLICK_PHOTO")) == true
            }
            compose.onNodeWithTag(DetailTags.Back).performClick()
            // The transparent changes do not reach the mirror mode: its focus is still on, and it
            // offers no triple-tap toggle.
            choose(Mode.Mirror)
            compose.onNodeWithTag(DetailTags.Title).assertTextEquals("Mirror phone")
            compose.onNodeWithTag(UiTags.Focus).assertIsOn()
            assertFalse(compose.onAllNodesWithTagExists(UiTags.TripleClickPhoto))
        }
        // A new start reads the saved settings back.
        ActivityScenario.launch(MainActivity::class.java).use {
            // Focus off and triple-tap on can only come from what the first launch stored.
            choose(Mode.Transparent)
            compose.onNodeWithTag(UiTags.Focus).assertIsOff()
            compose.onNodeWithTag(UiTags.TripleClickPhoto).assertIsOn()
        }
    }

    @Test
    fun deniedRequestShowsSnackbarAndRationaleLeadsToSettings() {
        consentOnly()
        // Denied in advance, so a card click makes the activity request the camera permission.
        shadowOf(application).denyPermissions(Manifest.permission.CAMERA)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.await { compose.onAllNodesWithTagExists(HomeTags.List) }
            // Snackbars stay until the test's clock runs out their time.
            compose.mainClock.autoAdvance = false
            // With the clock advanced by hand, the 500 ms steps decide when the click and the
            // permission request are processed.
            compose.clickCard(Mode.Mirror)
            compose.mainClock.advanceTimeBy(500)
            // Robolectric records the request without answering it, so the test replies with a
            // denial, using the recorded request code.
            scenario.onActivity { activity ->
                val request = shadowOf(activity).lastRequestedPermission
                assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            }
            compose.mainClock.advanceTimeBy(500)
            compose.onNodeWithText("Camera access is needed to show the live wallpaper.").assertExists()
            // A denial must not open the detail screen.
            assertFalse(compose.onAllNodesWithTagExists(UiTags.Detail))
            // OK closes the first message; the 1 s advance lets that finish before the second
            // attempt.
            compose.onNodeWithText("OK").performClick()
            compose.mainClock.advanceTimeBy(1_000)

            // With a rationale now due for the camera, the next card click leads to a message with
            // a Settings action.
            scenario.onActivity { shadowOf(it.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true) }
            compose.clickCard(Mode.Transparent)
            compose.mainClock.advanceTimeBy(1_000)
            compose.onNodeWithText("Settings").performClick()
            compose.mainClock.advanceTimeBy(500)
            // The settings intent must open this app's details screen through a package: URI of
            // its own package name.
            scenario.onActivity {
                val settings = shadowOf(it).nextStartedActivity
                assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
                assertEquals("package:${it.packageName}", settings.dataString)
            }
        }
    }

    /**
     * Waits for the home list, clicks the mode's card, and waits until the detail screen's Focus
     * toggle exists.
     */
    private fun choose(mode: Mode) {
        compose.await { compose.onAllNodesWithTagExists(HomeTags.List) }
        compose.clickCard(mode)
        compose.await { compose.onAllNodesWithTagExists(UiTags.Focus) }
    }
}

