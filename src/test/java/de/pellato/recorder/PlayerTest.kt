/*
 * Tests playback, the waveform, and the trim and normalise edits through RecorderViewModel on one
 * two-second take, Song.wav. Robolectric's media player is given a 2000 ms length, and the init
 * block waits for the listing so that take can be looked up. Edits that write a file end with a
 * message; reported waits for it and clears it, so the next edit's message can be waited on in
 * turn.
 */
package de.pellato.recorder

import de.pellato.recorder.Host.folder
import de.pellato.recorder.Host.model
import de.pellato.recorder.Host.samplesOf
import de.pellato.recorder.Host.until
import de.pellato.recorder.Host.wav
import de.pellato.recorder.audio.AudioFormat
import de.pellato.recorder.audio.NormalizeMode
import de.pellato.recorder.storage.StorageFailure
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import kotlin.math.abs
import kotlin.math.log10
import kotlin.math.sqrt

/** The player's jobs through the view model: playback, waveform, trim and normalise. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    // A second of silence, then a second at half scale that rises by one each sample.
    private val samples = ShortArray(88200) { if (it < 44100) 0 else (16384 + it % 100 - 50).toShort() }
    private val dir = folder().also { wav(File(it, "Song.wav"), samples, "bpm=100") }
    private val vm = model()

    init {
        // The media player is the host's: it knows the take's length.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        until { vm.library.value.listing != null }
    }

    /**
     * A getter, so each use finds the entry in the current listing, including after a refresh.
     */
    private val take get() = vm.library.value.listing!!.takes.single { it.name == "Song.wav" }

    private fun open() {
        vm.openTake(take)
        // Waits for the open take to finish loading, which is when its peaks are ready.
        until { vm.openTake.value?.loading == false }
    }

    @Test
    fun playsPausesSeeksLoopsAndStops() {
        vm.togglePlayback(take, 0)
        assertTrue(vm.playback.value.playing)
        assertEquals(2000L, vm.playback.value.durationMs)
        // A second toggle on the same take pauses, and seeking while paused moves the position at
        // once.
        vm.togglePlayback(take, 0)
        assertFalse(vm.playback.value.playing)
        vm.seekTo(1500)
        assertEquals(1500L, vm.playback.value.positionMs)
        vm.toggleLoop()
        assertTrue(vm.playback.value.loop)
        vm.restartPlayback(take)
        assertEquals(true to true, vm.playback.value.playing to vm.playback.value.loop)
        vm.stopPlayback()
        assertEquals(null, vm.playback.value.take)
    }

    /** Waits for the work's report, which comes once its file is written. */
    private fun reported() {
        until { vm.message.value != null }
        vm.clearMessage()
    }

    @Test
    fun openedTakeShowsItsWaveformAndTogglesFromThePlayer() {
        open()
        val peaks = vm.openTake.value!!.peaks!!
        assertEquals(0f, peaks.first())
        // The first peak lies in the silent second; the last is near 16384 / 32768, so 0.5 within
        // 0.01.
        assertEquals(0.5f, peaks.last(), 0.01f)
        vm.toggleCurrent()
        assertEquals(take.uri, vm.playback.value.uri)
        assertTrue(vm.playback.value.playing)
    }

    @Test
    fun trimsTheSelectionIntoACopyAndOverTheTake() {
        open()
        // The fractions 0.25 and 0.75 of 88200 samples select 22050 to 66150; true writes the
        // result as a new file and leaves Song.wav as it was.
        vm.trimOpenTake(0.25f, 0.75f, true, AudioFormat.WAV)
        reported()
        val copy = dir.listFiles()!!.single { it.name != "Song.wav" }
        assertArrayEquals(samples.copyOfRange(22050, 66150), samplesOf(copy))

        // The copy opens after the trim; the take itself is opened again.
        open()
        // False writes over Song.wav: 0.5 to 1 keeps samples 44100 to 88200.
        vm.trimOpenTake(0.5f, 1f, false, AudioFormat.WAV)
        reported()
        assertArrayEquals(samples.copyOfRange(44100, 88200), samplesOf(File(dir, "Song.wav")))
    }

    @Test
    fun normalisesToFullPeakOrCommonLoudness() {
        open()
        vm.normalizeOpenTake(NormalizeMode.PEAK, true, AudioFormat.WAV)
        reported()
        val peak = samplesOf(dir.listFiles()!!.single { it.name != "Song.wav" })
        // The loudest sample, 16433, is scaled to full scale within one step.
        assertEquals(32767.0, peak.maxOf { abs(it.toDouble()) }, 1.0)

        open()
        vm.normalizeOpenTake(NormalizeMode.LOUDNESS, false, AudioFormat.WAV)
        reported()
        val loud = samplesOf(File(dir, "Song.wav"))
        val rms = sqrt(loud.sumOf { it.toDouble() * it } / loud.size) / 32768
        // The RMS is taken over all samples, the silent second included, and must land at -18
        // dBFS.
        assertEquals(-18.0, 20 * log10(rms), 0.1)
    }

    @Test
    fun onlyWavTakesAreNormalisedOverThemselves() {
        File(dir, "Song.wav").renameTo(File(dir, "Song.flac"))
        File(dir, "Song.flac").writeBytes(byteArrayOf(1, 2, 3))
        // The file changed without the view model knowing, so it must list the folder again.
        vm.refresh()
        until { vm.library.value.listing!!.takes.single().name == "Song.flac" }
        vm.openTake(vm.library.value.listing!!.takes.single())
        // Song.flac holds three bytes, not real FLAC; writing over it is refused with the WAV-only
        // failure message.
        vm.normalizeOpenTake(NormalizeMode.PEAK, false, AudioFormat.FLAC)
        until { vm.message.value != null }
        assertEquals(Message.Text(StorageFailure.NORMALISE_WAV_ONLY.message), vm.message.value)
    }
}
