/*
 * Covers the privacy-policy dialog. With no consent stored it is required: it loads the locale's
 * policy in a WebView, stores acceptance and closes on accept, returns after recreation while
 * unanswered, and finishes the activity on decline. When it is opened from the home menu with
 * consent held, its positive button only closes it, while the negative one revokes consent and
 * finishes. Each outcome is checked against the boolean stored under the key below and, where
 * relevant, the native consent the host exposes.
 */
package ru.obvalix.livecamwallpaper

import android.webkit.WebView
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.obvalix.livecamwallpaper.domain.nativeads.NativeConsent
import ru.obvalix.livecamwallpaper.presentation.MainActivity
import ru.obvalix.livecamwallpaper.presentation.compose.contract.UiTags
import ru.obvalix.livecamwallpaper.presentation.compose.screens.home.HomeTags
import ru.obvalix.livecamwallpaper.presentation.compose.screens.privacy.PrivacyTags

@RunWith(AndroidJUnit4::class)
class PrivacyTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The key name is used exactly as it is stored.
     */
    private val accepted = booleanPreferencesKey("PRIVACY_POLICE")

    @Test
    fun requiredDialogAcceptStoresConsentAndCloses() {
        storeOnly()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.await { compose.onAllNodesWithTagExists(UiTags.Privacy) }
            // The policy page lives in a WebView inside a window root view, so its URL is read
            // from the WebView's shadow.
            assertEquals(
                "https://wallpaper-app.example/livecamwallpaper/privacy/privacy_policy_en.html",
                shadowOf(rootViews().firstNotNullOf { it.find<WebView>() }).lastLoadedUrl,
            )
            compose.onNodeWithTag(PrivacyTags.Positive).performClick()
            // Saving, then at most a second's wait for the native ad.
            compose.await {
                advance(250)
                !compose.onAllNodesWithTagExists(UiTags.Privacy)
            }
            assertEquals(true, stored(accepted))
            // Accepting also reaches the host's native consent.
            scenario.onActivity { assertEquals(NativeConsent.Accepted, it.host().nativeConsent.value) }
        }
    }

    @Test
    fun requiredDialogComesBackAfterRecreation() {
        storeOnly()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.await { compose.onAllNodesWithTagExists(UiTags.Privacy) }
            // Recreating the activity must bring back an unanswered dialog, and nothing is stored
            // by it.
            scenario.recreate()
            compose.await { compose.onAllNodesWithTagExists(UiTags.Privacy) }
            assertEquals(null, stored(accepted))
        }
    }

    @Test
    @Config(qualifiers = "ru")
    fun russianLocaleShowsRussianPolicyAndDeclineFinishes() {
        storeOnly()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.await { compose.onAllNodesWithTagExists(UiTags.Privacy) }
            // The ru qualifier selects the Russian policy page.
            assertTrue(shadowOf(rootViews().firstNotNullOf { it.find<WebView>() }).lastLoadedUrl.endsWith("privacy_policy_ru.html"))
            // Declining finishes the activity and stores false rather than leaving the key unset.
            compose.onNodeWithTag(PrivacyTags.Negative).performClick()
            compose.await { scenario.finishing() }
            assertEquals(false, stored(accepted))
        }
    }

    @Test
    fun menuPrivacyClosesOrRevokes() {
        consentOnly()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.await { compose.onAllNodesWithTagExists(HomeTags.Menu) }
            // With consent stored, the dialog is not required at launch.
            assertFalse(compose.onAllNodesWithTagExists(UiTags.Privacy))
            scenario.onActivity { assertEquals(NativeConsent.Accepted, it.host().nativeConsent.value) }
            openFromMenu()
            // From the menu, with consent held, the positive button reads Close and leaves the
            // activity resumed.
            compose.onNodeWithTag(PrivacyTags.Positive).assertTextEquals("Close").performClick()
            compose.await { !compose.onAllNodesWithTagExists(UiTags.Privacy) }
            assertEquals(Lifecycle.State.RESUMED, scenario.state)
            openFromMenu()
            // Here the negative button must read Revoke; revoking finishes the activity and stores
            // false.
            compose.onNode(hasTestTag(PrivacyTags.Negative) and hasText("Revoke")).performClick()
            compose.await { scenario.finishing() }
            assertEquals(false, stored(accepted))
        }
    }

    /**
     * Opens the dialog through the home menu's privacy entry and waits for it.
     */
    private fun openFromMenu() {
        compose.onNodeWithTag(HomeTags.Menu).performClick()
        compose.onNodeWithTag(HomeTags.Privacy).performClick()
        compose.await { compose.onAllNodesWithTagExists(UiTags.Privacy) }
    }
}
