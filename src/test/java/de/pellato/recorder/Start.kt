package de.pellato.recorder

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: launches the real MainActivity under Robolectric (the app's host here), lets the
 * first screen settle, saves a picture of the window to target/screen.png and prints the screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        val root = activity.window.decorView
        val picture = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        File("target").mkdirs()
        File("target/screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println(screenText(root))
    }

    companion object {
        fun settle() = repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) }

        /** The texts and descriptions the window's Compose content shows, one per line. */
        fun screenText(view: View): String = buildString {
            fun walk(node: SemanticsNode, depth: Int) {
                val texts = node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }
                val desc = node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")
                listOfNotNull(texts, desc?.let { "[$it]" }).filter { it.isNotBlank() }.forEach { appendLine("  ".repeat(depth) + it) }
                node.children.forEach { walk(it, depth + 1) }
            }
            fun find(v: View) {
                if (v is RootForTest) walk(v.semanticsOwner.unmergedRootSemanticsNode, 0)
                if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))
            }
            find(view)
        }
    }
}
