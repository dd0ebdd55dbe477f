/*
 * Launches MainActivity as the launcher would, with only privacy consent stored. It then checks
 * the home screen's Compose nodes by their test tags: both mode cards, the action items, and the
 * entries behind the menu. It also checks that an app_launch event was logged under the
 * FirebaseAnalytics tag.
 */
package ru.obvalix.livecamwallpaper

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLog
import ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences.Mode
import ru.obvalix.livecamwallpaper.presentation.MainActivity
import ru.obvalix.livecamwallpaper.presentation.compose.contract.HomeActionsKey
import ru.obvalix.livecamwallpaper.presentation.compose.contract.UiTags
import ru.obvalix.livecamwallpaper.presentation.compose.screens.home.HomeTags

@RunWith(AndroidJUnit4::class)
class StartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun launcherShowsHomeWithModesMenuAndActions() {
        // Clears the shared DataStore and sets the privacy flag, so no required dialog covers
        // home.
        consentOnly()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithTag(UiTags.mode(Mode.Transparent)).assertExists()
            compose.onNodeWithTag(UiTags.mode(Mode.Mirror)).assertExists()
            // The stored rating (none) arrives from DataStore before Rate is offered.
            compose.await {
                compose.onNodeWithTag(HomeTags.List).performScrollToKey(HomeActionsKey)
                compose.onAllNodesWithTagExists(HomeTags.Rate)
            }
            compose.onNodeWithTag(HomeTags.Clear).assertExists()
            // About and Privacy exist only after the menu is opened, so they are checked after the
            // click.
            compose.onNodeWithTag(HomeTags.Menu).performClick()
            compose.onNodeWithTag(HomeTags.About).assertExists()
            compose.onNodeWithTag(HomeTags.Privacy).assertExists()
            assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("app_launch") })
        }
    }
}
