package de.pellato.recorder

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: launches the real MainActivity under Robolectric (the app's host here), answers the
 * folder picker with a folder behind the stand-in documents provider, saves a picture of the
 * window to target/screen.png and prints the screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        Host.folder()
        val ui = Ui()
        ui.click(ui.activity.getString(R.string.folder_choose_app))
        ui.answerFolderPicker()
        val root = ui.activity.window.decorView
        val picture = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        File("target").mkdirs()
        File("target/screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println(ui.text())
    }
}
