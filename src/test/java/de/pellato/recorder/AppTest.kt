package de.pellato.recorder

import android.Manifest
import android.content.Intent
import androidx.core.view.WindowCompat
import de.pellato.recorder.Host.app
import de.pellato.recorder.Host.until
import de.pellato.recorder.audio.RecordPhase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.math.PI
import kotlin.math.sin

/** The app as a whole: MainActivity with its screens, dialogs, shortcuts and theme. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppTest {
    private val dir = Host.folder().also { Host.wav(File(it, "Song.wav"), ShortArray(44100)) }
    private fun s(id: Int) = app.getString(id)

    /** The app started, with its folder picked through the prompt. */
    private fun started(intent: Intent? = null) = Ui(intent).apply {
        click(s(R.string.folder_choose_app))
        answerFolderPicker()
    }

    @Test
    fun walksTabsDrawerSettingsAndPlayer() {
        val ui = started()
        assertTrue(ui.shows(s(R.string.cell_tempo)))
        ui.click(s(R.string.screen_library))
        ui.click("Song")
        until { ui.shows(s(R.string.screen_player)) }
        ui.click(s(R.string.screen_tuner))
        until { ui.shows(s(R.string.screen_tuner)) && !ui.shows(s(R.string.screen_player)) }
    }
}
