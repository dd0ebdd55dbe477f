package ru.obvalix.livecamwallpaper

import android.app.WallpaperManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowWallpaperManager
import ru.obvalix.livecamwallpaper.presentation.MainActivity
import ru.obvalix.livecamwallpaper.presentation.compose.contract.HomeActionsKey
import ru.obvalix.livecamwallpaper.presentation.compose.contract.UiTags
import ru.obvalix.livecamwallpaper.presentation.compose.root.HomeDialogTags
import ru.obvalix.livecamwallpaper.presentation.compose.screens.home.HomeTags
import ru.obvalix.livecamwallpaper.presentation.compose.screens.rating.RatingTags

@RunWith(AndroidJUnit4::class)
class HomeActionsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun highRatingIsSentSavedCopiedAndOpensTheStore() {
        consentOnly()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            openAction(HomeTags.Rate)
            compose.onNodeWithTag(RatingTags.Submit).performClick()
            compose.onNodeWithTag(RatingTags.Error).assertExists()
            compose.onNodeWithTag(RatingTags.star(5)).performClick()
            compose.onNodeWithTag(RatingTags.Comment).performTextInput("Works great, thank you")
            compose.onNodeWithTag(RatingTags.Submit).performClick()
            compose.await { stored(intPreferencesKey("rating")) == 5 }
            assertFalse(compose.onAllNodesWithTagExists(UiTags.Rating))
            val clipboard = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)!!
            assertEquals("Works great, thank you", clipboard.primaryClip?.getItemAt(0)?.text)
            scenario.onActivity {
                val store = shadowOf(it).nextStartedActivity
                assertEquals(Intent.ACTION_VIEW, store.action)
                assertEquals("market://details?id=${it.packageName}", store.dataString)
            }
            assertTrue(ShadowLog.getLogsForTag("FirebaseDatabase").any { it.msg.startsWith("rating_important/") && "rating=5" in it.msg })
            // Rated: Rate is no longer offered.
            compose.await { !compose.onAllNodesWithTagExists(HomeTags.Rate) }
        }
    }

    @Test
    fun lowRatingShowsThanksAndOpensNoStore() {
        consentOnly()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            openAction(HomeTags.Rate)
            compose.onNodeWithTag(RatingTags.star(2)).performClick()
            compose.onNodeWithTag(RatingTags.Comment).performTextInput("Slow")
            compose.onNodeWithTag(RatingTags.Submit).performClick()
            compose.onNodeWithTag(RatingTags.Thanks).assertExists()
            compose.onNodeWithTag(RatingTags.ThanksOk).performClick()
            compose.await { stored(intPreferencesKey("rating")) == 2 }
            assertTrue(ShadowLog.getLogsForTag("FirebaseDatabase").any { it.msg.startsWith("rating_simple/") && "rating=2" in it.msg })
            scenario.onActivity { assertNull(shadowOf(it).nextStartedActivity) }
        }
    }

    @Test
    fun aboutShowsNameVersionAndCloses() {
        consentOnly()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.await { compose.onAllNodesWithTagExists(HomeTags.Menu) }
            compose.onNodeWithTag(HomeTags.Menu).performClick()
            compose.onNodeWithTag(HomeTags.About).performClick()
            compose.onNodeWithTag(HomeDialogTags.About).assertExists()
            compose.onNodeWithText("LiveCam Wallpaper").assertExists()
            compose.onNodeWithText("Version 6.0.1").assertExists()
            compose.onNodeWithTag(HomeDialogTags.AboutClose).performClick()
            assertFalse(compose.onAllNodesWithTagExists(HomeDialogTags.About))
        }
    }

    @Test
    fun clearConfirmsResetsAndNotifies() {
        consentOnly()
        ActivityScenario.launch(MainActivity::class.java).use {
            openAction(HomeTags.Clear)
            compose.onNodeWithTag(HomeDialogTags.Confirm).assertExists()
            compose.onNodeWithTag(HomeDialogTags.Reset).performClick()
            compose.await { compose.onAllNodesWithTagExists(HomeTags.ClearDialog) }
            compose.onNodeWithTag(HomeTags.ClearOk).performClick()
            assertFalse(compose.onAllNodesWithTagExists(HomeTags.ClearDialog))
        }
    }

    @Test
    @Config(shadows = [FailingClear::class])
    fun failedClearShowsTheFailureSnackbar() {
        consentOnly()
        ActivityScenario.launch(MainActivity::class.java).use {
            openAction(HomeTags.Clear)
            compose.onNodeWithTag(HomeDialogTags.Reset).assertExists()
            // The snackbar stays until the test's clock runs out its time.
            compose.mainClock.autoAdvance = false
            compose.onNodeWithTag(HomeDialogTags.Reset).performClick()
            compose.mainClock.advanceTimeBy(1_000)
            compose.onNodeWithText("Something went wrong. Please try again.").assertExists()
            assertFalse(compose.onAllNodesWithTagExists(HomeTags.ClearDialog))
        }
    }

    /** A device whose wallpaper cannot be reset. */
    @Implements(WallpaperManager::class)
    class FailingClear : ShadowWallpaperManager() {
        @Implementation
        protected fun clearWallpaper(): Unit = throw IOException("Wallpaper service unavailable")
    }

    private fun openAction(tag: String) {
        compose.await {
            compose.onNodeWithTag(HomeTags.List).performScrollToKey(HomeActionsKey)
            compose.onAllNodesWithTagExists(tag)
        }
        compose.onNodeWithTag(tag).performClick()
    }
}
