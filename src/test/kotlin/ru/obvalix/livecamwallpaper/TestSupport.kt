package ru.obvalix.livecamwallpaper

import android.content.Context
import android.os.Looper
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import com.google.firebase.remoteconfig.remoteConfig
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import ru.obvalix.livecamwallpaper.data.repository.datastore

/** The app's DataStore outlives each test's Application; every test starts it from [setup]. */
fun storeOnly(setup: MutablePreferences.() -> Unit = {}) = runBlocking {
    ApplicationProvider.getApplicationContext<Context>().datastore.edit {
        it.clear()
        it.setup()
    }
}

/** A store with the privacy policy accepted, so no required dialog covers home. */
fun consentOnly(setup: MutablePreferences.() -> Unit = {}) = storeOnly {
    this[booleanPreferencesKey("PRIVACY_POLICE")] = true
    setup()
}

/** Runs the main looper for the given time of its clock (delays, frames, timeouts). */
fun advance(millis: Long) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}

fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithTagExists(tag: String): Boolean =
    onAllNodes(androidx.compose.ui.test.hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty()

/** Every window's root view: the activity's and any dialog's. */
@Suppress("UNCHECKED_CAST")
fun rootViews(): List<android.view.View> {
    val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
    return (global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<android.view.View>).toList()
}

/** The first view of type [T] in this view's tree. */
inline fun <reified T : android.view.View> android.view.View.find(): T? = views().filterIsInstance<T>().firstOrNull()

fun android.view.View.views(): Sequence<android.view.View> = sequence {
    yield(this@views)
    if (this@views is android.view.ViewGroup) (0 until childCount).forEach { yieldAll(getChildAt(it).views()) }
}

fun <T> stored(key: androidx.datastore.preferences.core.Preferences.Key<T>): T? = runBlocking {
    ApplicationProvider.getApplicationContext<Context>().datastore.data.first()[key]
}

/** The activity's host view model, the instance its screen uses. */
fun ru.obvalix.livecamwallpaper.presentation.MainActivity.host() =
    androidx.lifecycle.ViewModelProvider(this)[ru.obvalix.livecamwallpaper.presentation.compose.host.MainHostViewModel::class.java]

fun <A : android.app.Activity> androidx.test.core.app.ActivityScenario<A>.finishing(): Boolean {
    var finishing = false
    onActivity { finishing = it.isFinishing }
    return finishing
}

/**
 * Waits in real time (the work runs on DataStore's, the camera's and the ad stand-ins' threads
 * too), idling the main thread in between.
 */
fun await(idle: () -> Unit = { advance(10) }, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 30_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "Condition not met within 30 s" }
        idle()
        Thread.sleep(10)
    }
}

/** [await], letting the UI settle in between. */
fun androidx.compose.ui.test.junit4.ComposeTestRule.await(condition: () -> Boolean) = await(::waitForIdle, condition)

fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithTextExists(text: String): Boolean =
    onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().isNotEmpty()

/** Brings the mode's card into the home list's view and taps it. */
fun androidx.compose.ui.test.junit4.ComposeTestRule.clickCard(mode: ru.obvalix.livecamwallpaper.domain.models.WallpaperPreferences.Mode) {
    onNode(androidx.compose.ui.test.hasTestTag("home_list"))
        .performScrollToKey(ru.obvalix.livecamwallpaper.presentation.compose.contract.HomeCatalogItem.ModeCard(mode).key)
    onNode(androidx.compose.ui.test.hasTestTag(ru.obvalix.livecamwallpaper.presentation.compose.contract.UiTags.mode(mode))).performClick()
}

/**
 * "Remote" Remote Config values as the stand-in reads them (a JSON file named by a system property),
 * fetched and activated as a push from the server would; null clears them.
 */
fun remote(json: String?) {
    val file = java.io.File.createTempFile("remote-config", ".json").apply { writeText(json ?: "{}") }
    System.setProperty(com.google.firebase.remoteconfig.FirebaseRemoteConfig.FILE_PROPERTY, file.path)
    com.google.firebase.Firebase.remoteConfig.fetch(0)
    com.google.firebase.Firebase.remoteConfig.activate()
}
