/*
 * Tests recording through RecorderViewModel from Host's fed microphone. The microphone plays tone:
 * a 441 Hz sine at 0.1 of full scale, one cycle every 100 samples, so -20 dB. Each test builds its
 * own folder and model. record runs one take from start to save and returns its file, and expected
 * gives the 16-bit samples the take should hold at a given gain, so takes are compared sample for
 * sample.
 */
package de.pellato.recorder

import de.pellato.recorder.Host.app
import de.pellato.recorder.Host.folder
import de.pellato.recorder.Host.mic
import de.pellato.recorder.Host.model
import de.pellato.recorder.Host.samplesOf
import de.pellato.recorder.Host.until
import de.pellato.recorder.audio.AudioDecoder
import de.pellato.recorder.audio.FlacEncoder
import de.pellato.recorder.audio.PcmSink
import de.pellato.recorder.audio.RecordPhase
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToneGenerator
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.pow
import kotlin.math.sin

/** Recording from the fed microphone through the view model: level test, count-in, saving. */
@RunWith(RobolectricTestRunner::class)
class RecordingTest {
    private val dir = folder()
    private val tone = { i: Int -> 0.1f * sin(2 * PI * 441 * i / 44100).toFloat() }
    /**
     * The signal is a var, so a test can swap it while the microphone runs.
     */
    private val input = mic(tone)

    /** What the microphone gave at [gainDb], as MicInput turns floats into 16-bit samples. */
    private fun expected(count: Int, gainDb: Int) = ShortArray(count) {
        ((tone(it) * 10f.pow(gainDb / 20f)).coerceIn(-1f, 1f) * Short.MAX_VALUE).toInt().toShort()
    }

    private fun record(vm: RecorderViewModel, name: String): File {
        vm.startRecording()
        until { vm.recorder.value.phase == RecordPhase.COUNT_IN }
        // The microphone restarts at sample 0 during the count-in, so the saved samples line up
        // with expected from index 0.
        input.position = 0
        until { vm.recorder.value.elapsedMs >= 300 }
        vm.finishRecording()
        // Recording must reach PAUSED after finishing before saveTake; the save then returns the
        // recorder to IDLE and sets justSaved.
        until { vm.recorder.value.phase == RecordPhase.PAUSED }
        vm.saveTake(name)
        until { vm.justSaved.value != null }
        assertEquals(RecordPhase.IDLE, vm.recorder.value.phase)
        return dir.listFiles()!!.single { it.name.startsWith(name) }
    }

    @Test
    fun levelTestSuggestsTheGainThatRecordingThenApplies() {
        val vm = model()
        // Doubled, the tone peaks at 0.2, which the first wait looks for before the restart clears
        // it.
        input.signal = { 2 * tone(it) }
        vm.startLevelTest()
        until { (vm.levelTest.value?.peak ?: 0f) > 0.199f }
        input.signal = tone
        vm.restartLevelTest()
        assertEquals(0f, vm.levelTest.value!!.peak)
        until { (vm.levelTest.value?.peak ?: 0f) > 0.099f }
        vm.acceptLevelTest()
        assertNull(vm.levelTest.value)
        // After the restart, a peak of -20 dB at 0 dB wants 11 dB to reach -9 dB.
        assertEquals(11, vm.settings.value.inputGainDb)

        val take = record(vm, "Boosted")
        assertEquals("Boosted.wav", take.name)
        val samples = samplesOf(take)
        // 300 ms at 44.1 kHz are 13230 samples.
        assertTrue(samples.size >= 300 * 441 / 10)
        // At 11 dB the factor is 10^(11/20) ≈ 3.55, so the 0.1 peak becomes about 0.355, well
        // below clipping.
        assertArrayEquals(expected(samples.size, 11), samples)
        val header = vm.store.readHeader(vm.justSaved.value!!.uri, take.length())!!
        // The header stores the default 120 bpm, since none was set, and the gain the take was
        // recorded with.
        assertEquals(120f to 11, header.bpm to header.gainDb)
    }

    @Test
    fun savesFlacThatDecodesBackWithItsComment() {
        val vm = model()
        vm.setSaveAsFlac(true)
        // The bpm is written into the FLAC comment as bpm=96, which is checked after decoding.
        vm.setBpm(96)
        val take = record(vm, "Flac")
        assertEquals("Flac.flac", take.name)
        val uri = vm.justSaved.value!!.uri
        val decoded = java.io.ByteArrayOutputStream()
        // The decoder must hand back 16-bit PCM, since the float callback fails the test; the
        // samples must match the tone at 0 dB.
        assertTrue(AudioDecoder.decode(app, uri, object : PcmSink {
            override fun onPcm16(pcm: ByteArray, count: Int, channels: Int) = decoded.write(pcm, 0, count)
            override fun onPcmFloat(pcm: FloatArray, count: Int, channels: Int) = error("16-bit expected")
        }))
        val b = ByteBuffer.wrap(decoded.toByteArray()).order(ByteOrder.LITTLE_ENDIAN)
        val samples = ShortArray(decoded.size() / 2) { b.short }
        assertArrayEquals(expected(samples.size, 0), samples)
        assertEquals("bpm=96", FlacEncoder.readInfo(app.contentResolver, uri)!!.second)
    }

    @Test
    fun countInClicksEachBeatAndTheAudioMetronomeGoesOnThroughTheTake() {
        val vm = model()
        // At 300 bpm a beat lasts 200 ms; three beats in one bar make a count-in of three clicks.
        vm.setBpm(300)
        vm.setBeatsPerBar(3)
        vm.setCountInBars(1)
        for (through in listOf(false, true)) {
            vm.setAudioMetronome(through)
            ShadowToneGenerator.reset()
            vm.startRecording()
            until { vm.recorder.value.phase == RecordPhase.COUNT_IN }
            assertTrue(vm.recorder.value.countInBeatsLeft in 1..3)
            // Click timing is reported unknown exactly when the metronome plays into the audio.
            assertEquals(through, vm.recorder.value.clickTimingUnknown)
            until { vm.recorder.value.elapsedMs >= 1000 }
            vm.finishRecording()
            val clicks = ShadowToneGenerator.getPlayedTones().size
            // Three beats of count-in; then, with the switch on, a beat every 200 ms of the take.
            if (through) assertTrue("$clicks clicks", clicks in 3 + 4..3 + 7) else assertEquals(3, clicks)
            Host.settle()
            // No click may sound once recording has finished, even after the looper runs on.
            assertEquals(clicks, ShadowToneGenerator.getPlayedTones().size)
            vm.discardTake()
            assertEquals(RecordPhase.IDLE, vm.recorder.value.phase)
            // Discarding removes the pending take.pcm from the cache.
            assertFalse(File(app.cacheDir, "take.pcm").exists())
        }
    }

    @Test
    fun recordingWantsAFolderFirst() {
        // No folder is chosen, so starting must stay IDLE and ask for one.
        val vm = model(choose = false)
        vm.startRecording()
        assertEquals(RecordPhase.IDLE, vm.recorder.value.phase)
        assertEquals(Message.Text(R.string.msg_choose_record_folder_first), vm.message.value)
    }
}
