package de.pellato.recorder

import android.Manifest
import android.content.Intent
import android.text.format.Formatter
import androidx.compose.ui.semantics.SemanticsActions
import androidx.core.view.WindowCompat
import de.pellato.recorder.Host.app
import de.pellato.recorder.Host.until
import de.pellato.recorder.audio.RecordPhase
import de.pellato.recorder.audio.TunerState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.concurrent.CountDownLatch
import kotlin.math.PI
import kotlin.math.sin

/** The app as a whole: MainActivity with its screens, dialogs, shortcuts and theme. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppTest {
    private val dir = Host.folder().also { Host.wav(File(it, "Song.wav"), ShortArray(44100)) }
    private fun s(id: Int) = app.getString(id)

    private var shown: Ui? = null

    /** Leaves the app as a user would, so that its tuner and microphone stop before the next test. */
    @After
    fun leave() {
        shown?.controller?.pause()?.stop()?.destroy()
        Host.settle()
    }

    /** The app started, with its folder picked through the prompt. */
    private fun started(intent: Intent? = null) = Ui(intent).apply {
        shown = this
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
        ui.waitFor(s(R.string.tuner_waiting))
        ui.clickDrawerRow(s(R.string.screen_settings))
        ui.waitFor(s(R.string.settings_tab_system))
        ui.clickDrawerRow(s(R.string.help_title))
        ui.click(s(R.string.quick_help_dismiss))
        ui.clickDrawerRow(null)
        ui.waitFor(app.getString(R.string.about_version, BuildConfig.VERSION_NAME))
    }

    @Test
    fun recordsSavesAndOpensTheTakeToShareAndRename() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        Host.mic { 0.1f * sin(2 * PI * 440 * it / 44100).toFloat() }
        val ui = started()
        ui.click(s(R.string.action_record), 2)
        until { ui.vm.recorder.value.phase == RecordPhase.RECORDING }
        ui.click(s(R.string.action_done))
        ui.click(s(R.string.action_save))
        ui.waitFor(s(R.string.screen_player))
        val take = ui.vm.openTake.value!!.take
        assertEquals(2, dir.list()!!.size)

        ui.click(s(R.string.cd_more))
        ui.click(s(R.string.action_share))
        val chooser = shadowOf(ui.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        @Suppress("DEPRECATION") assertEquals(take.uri, send.getParcelableExtra(Intent.EXTRA_STREAM))

        ui.click(s(R.string.cd_more))
        ui.click(s(R.string.action_rename))
        ui.type(take.name.substringBeforeLast('.'), "Verse")
        ui.click(s(R.string.action_done))
        until { File(dir, "Verse.wav").exists() }
    }

    @Test
    fun tunerNamesThePlayedNoteInBothDisplays() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val mic = Host.mic { 0.3f * sin(2 * PI * 196 * it / 44100).toFloat() }
        val ui = started()
        ui.click(s(R.string.screen_tuner))
        ui.waitFor("G")
        ui.vm.setTunerDisplay(TunerDisplay.STROBE)
        ui.show()
        ui.waitFor("G")
        // Leaving while a read waits: the block it brings is neither pushed nor shown.
        val (inRead, release) = CountDownLatch(1) to CountDownLatch(1)
        val tone = mic.signal
        mic.signal = { inRead.countDown(); release.await(); tone(it) }
        inRead.await()
        ui.click(s(R.string.screen_record))
        release.countDown()
        Host.settle()
        assertEquals(TunerState(), ui.vm.tuner.value)
    }

    @Test
    fun themeSettingColoursTheBarsAndStays() {
        val ui = started()
        val bars = WindowCompat.getInsetsController(ui.activity.window, ui.activity.window.decorView)
        ui.clickDrawerRow(s(R.string.screen_settings))
        ui.click(s(R.string.settings_tab_system))
        ui.click(s(R.string.theme_dark))
        assertFalse(bars.isAppearanceLightStatusBars)
        ui.click(s(R.string.theme_light))
        assertTrue(bars.isAppearanceLightStatusBars)
        assertEquals(ThemeMode.LIGHT, RecorderViewModel(app).settings.value.themeMode)
    }

    @Test
    fun shortcutsOpenTheirScreens() {
        val ui = started(Intent(Shortcut.TUNER.action))
        ui.waitFor(s(R.string.tuner_waiting))
        ui.controller.newIntent(Intent(Shortcut.STARRED.action))
        ui.show()
        ui.waitFor(s(R.string.library_tab_starred))
        ui.click(s(R.string.screen_record))
        // No take was saved here yet, so the last-take shortcut shows the library that has takes.
        ui.controller.newIntent(Intent(Shortcut.LAST_TAKE.action))
        ui.show()
        ui.waitFor(s(R.string.library_tab_all))
    }

    @Test
    fun searchFindsATakeByItsNoteAndClosesBackToTheFolder() {
        Host.wav(File(dir, "Other.wav"), ShortArray(4410))
        val ui = started()
        ui.click(s(R.string.screen_library))
        ui.waitFor("Other")
        ui.vm.setNote(ui.vm.library.value.listing!!.takes.single { it.name == "Song.wav" }.uri, "banjo riff")
        ui.click(s(R.string.cd_search))
        ui.type(s(R.string.action_close), "riff")
        until { ui.vm.searchResults.value.isNotEmpty() }
        ui.show()
        assertTrue(ui.shows("Song"))
        assertFalse(ui.shows("Other"))
        ui.click(s(R.string.action_close))
        ui.waitFor("Other")
        assertEquals("", ui.vm.searchQuery.value)
    }

    @Test
    fun newFolderIsCreatedInTheFolderShown() {
        val ui = started()
        ui.click(s(R.string.screen_library))
        ui.click(s(R.string.cd_new_subfolder))
        ui.type(s(R.string.action_create), "Demos")
        ui.click(s(R.string.action_create))
        ui.waitFor("Demos")
        assertTrue(File(dir, "Demos").isDirectory)
    }

    @Test
    fun detailsOfTheSelectedTake() {
        val ui = started()
        ui.click(s(R.string.screen_library))
        ui.click("Song", press = SemanticsActions.OnLongClick)
        ui.click(s(R.string.cd_details))
        val details = "0:01" + s(R.string.take_meta_separator) + Formatter.formatShortFileSize(app, File(dir, "Song.wav").length())
        ui.waitFor(details)
        ui.click(s(R.string.action_close))
        assertFalse(ui.shows(details))
    }

    @Test
    fun listensBeforeRecordingOnlyWithTheSettingOn() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val mic = Host.mic { 0.3f * sin(2 * PI * 440 * it / 44100).toFloat() }
        val ui = started()
        ui.show()
        assertEquals(0, mic.position)
        ui.clickDrawerRow(s(R.string.screen_settings))
        ui.click(s(R.string.setting_listen_title))
        ui.click(s(R.string.screen_record))
        until { ui.vm.recorder.value.level > 0.2f }
        ui.click(s(R.string.screen_library))
        Host.settle()
        val heard = mic.position
        Host.settle()
        assertEquals(heard, mic.position)
    }

    @Test
    fun trimsAndNormalisesTheTakeOverItself() {
        Host.wav(File(dir, "Song.wav"), ShortArray(88200) { (8000 * sin(2 * PI * 441 * it / 44100)).toInt().toShort() })
        val ui = started()
        ui.click(s(R.string.screen_library))
        ui.click("Song")
        ui.slide(1, 0.25f)
        ui.slide(2, 0.75f)
        ui.click(s(R.string.action_overwrite_take))
        ui.waitFor(app.getString(R.string.msg_trimmed, "Song.wav"))
        assertEquals(44100, Host.samplesOf(File(dir, "Song.wav")).size)
        ui.click(s(R.string.normalise_title))
        ui.click(s(R.string.action_overwrite_take))
        ui.click(s(R.string.normalise_peak))
        ui.waitFor(app.getString(R.string.msg_normalised, "Song.wav"))
        assertEquals(32767.0, Host.samplesOf(File(dir, "Song.wav")).maxOf { it.toDouble() }, 1.0)
        assertEquals(listOf("Song.wav"), dir.list()!!.toList())
    }
}
