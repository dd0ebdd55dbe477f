/*
 * Checks the native ad slot on the home list. With consent, the slot is placed last by default and
 * logs a ready bind; without consent it never appears. Remote values can enroll the user in a
 * position experiment whose stored variant outlasts later changes of the marker until an empty
 * marker ends it. A remote switch removes the slot while the screen is running.
 */
package ru.obvalix.livecamwallpaper

import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performScrollToKey
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLog
import ru.obvalix.livecamwallpaper.domain.nativeads.NativePosition
import ru.obvalix.livecamwallpaper.presentation.MainActivity
import ru.obvalix.livecamwallpaper.presentation.compose.contract.HomeCatalogItem
import ru.obvalix.livecamwallpaper.presentation.compose.screens.home.HomeTags

@RunWith(AndroidJUnit4::class)
class NativeAdTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Runs after each test, so remote values set by one test do not reach the next.
     */
    @After
    fun noRemoteValues() = remote(null)

    @Test
    fun consentedHomeShowsTheNativeAdLast() {
        consentOnly()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            awaitNativeSlot()
            // The ad is a classic Android view rather than compose, so the window root views are
            // searched for its TextView.
            assertTrue(rootViews().any { root -> root.views().any { it is TextView && it.text == "Placeholder ad" } })
            // With no remote values, the configuration held by the host's native entry must have
            // the default Last position.
            scenario.onActivity { assertEquals(NativePosition.Last, it.host().nativeEntry.value?.configuration?.position) }
            compose.await { ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("native_bind_result") && "outcome=ready" in it.msg } }
        }
    }

    @Test
    fun withoutConsentNoNativeAdLoads() {
        storeOnly()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.await { compose.onAllNodesWithTagExists(HomeTags.List) }
            // Ten rounds of advance(100) and idle give a load time to start before its absence is
            // asserted, both in the list and in the analytics log.
            repeat(10) { advance(100); compose.waitForIdle() }
            assertFalse(compose.onAllNodesWithTagExists(HomeTags.Native))
            assertFalse(ShadowLog.getLogsForTag("FirebaseAnalytics").any { "ad_format=native" in it.msg })
        }
    }

    @Test
    fun remoteMarkerEnrollsOnceAndAnEndedExperimentStops() {
        consentOnly()
        // A B marker that agrees with between_wallpapers enrolls the user, and B is stored as the
        // variant.
        remote("""{"native_ad_position": "between_wallpapers", "native_position_assignment": "native_position_v1:B"}""")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.await { stored(stringPreferencesKey("NATIVE_POSITION_V1_VARIANT")) == "B" }
            awaitNativeSlot()
            scenario.onActivity { assertEquals(NativePosition.BetweenWallpapers, it.host().nativeEntry.value?.configuration?.position) }
        }
        // The stored participation outlives a change of the remote marker.
        remote("""{"native_ad_position": "last", "native_position_assignment": "native_position_v1:A"}""")
        // With the marker now A and the position last, the stored B still keeps
        // between_wallpapers.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            awaitNativeSlot()
            scenario.onActivity { assertEquals(NativePosition.BetweenWallpapers, it.host().nativeEntry.value?.configuration?.position) }
        }
        // An empty assignment ends the experiment: the ended flag is stored and the position falls
        // back to Last.
        remote("""{"native_ad_position": "last", "native_position_assignment": ""}""")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.await { stored(booleanPreferencesKey("NATIVE_POSITION_V1_ENDED")) == true }
            awaitNativeSlot()
            scenario.onActivity { assertEquals(NativePosition.Last, it.host().nativeEntry.value?.configuration?.position) }
        }
    }

    @Test
    fun remoteSwitchTurnsTheSlotOffWhileRunning() {
        consentOnly()
        ActivityScenario.launch(MainActivity::class.java).use {
            awaitNativeSlot()
            // Switched while the slot is shown, so the slot must go without a relaunch.
            remote("""{"native_ads_disabled": "true"}""")
            compose.await { !compose.onAllNodesWithTagExists(HomeTags.Native) }
        }
    }

    /**
     * The scroll to the loading item's key throws while that item is not in the list yet;
     * runCatching turns that into another poll, and the slot counts once the Native tag exists.
     */
    private fun awaitNativeSlot() = compose.await {
        compose.onAllNodesWithTagExists(HomeTags.List) && runCatching {
            compose.onNodeWithTag(HomeTags.List).performScrollToKey(HomeCatalogItem.NativeLoading.key)
        }.isSuccess && compose.onAllNodesWithTagExists(HomeTags.Native)
    }
}
