package ru.obvalix.livecamwallpaper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/**
 * The start command of the README, not one of the tests (surefire runs it only when named):
 * Robolectric creates the Application from the manifest, this starts the launcher activity (or the
 * activity named by -Dstart.activity) as the system would and brings it to resumed, then writes a
 * PNG of the screen under target/screens/ and prints the texts on screen.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<App>()
        val name = System.getProperty("start.activity")
        val intent = if (name.isNullOrBlank()) {
            checkNotNull(context.packageManager.getLaunchIntentForPackage(context.packageName))
        } else {
            Intent().setClassName(context, name)
        }
        val type = Class.forName(checkNotNull(intent.component).className).asSubclass(Activity::class.java)
        // Frames follow the clock, so the screen's endless progress animations cannot keep the
        // looper busy forever.
        ShadowChoreographer.setPaused(true)
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // Lets the stored preferences load and the screens settle.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        val roots = rootViews().filter { it.isShown }
        println("Started ${activity.javaClass.name}, resumed: ${!activity.isFinishing}")
        roots.forEach { root -> texts(root).forEach { println("  text: $it") } }
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width.coerceAtLeast(1), screen.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        roots.filter { it !== screen }.forEach { window ->
            // Other windows (dialogs) are drawn centred over a dimmed screen.
            canvas.drawColor(Color.argb(0x66, 0, 0, 0))
            canvas.save()
            canvas.translate((bitmap.width - window.width) / 2f, (bitmap.height - window.height) / 2f)
            window.draw(canvas)
            canvas.restore()
        }
        val file = File("target/screens/${activity.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to ${file.absolutePath}")
    }

    private fun texts(view: View): List<String> = when (view) {
        is ViewRootForTest -> semanticTexts(view.semanticsOwner.unmergedRootSemanticsNode)
        is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() && view.isShown })
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun semanticTexts(node: SemanticsNode): List<String> =
        listOfNotNull(
            node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
            node.config.getOrNull(SemanticsProperties.EditableText)?.text,
        ) + node.children.flatMap(::semanticTexts)
}
