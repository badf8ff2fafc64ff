package de.pellato.recorder.audio

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Turns microphone frames into the flow the tuner screen draws.
 *
 * Frames are read in blocks of [BLOCK_FRAMES]. The strobe rings update every
 * block; a pitch reading is taken every [BLOCKS_PER_READING] blocks.
 *
 * The dot position is the median of the last few readings, so one glitched
 * frame cannot fling the trail. A reading with no pitch is not gap-filled: the
 * median is of the readings that exist, and only a sustained run of misses —
 * [MISSES_BEFORE_SILENCE] — clears the window.
 */
class TunerEngine(context: Context, private val scope: CoroutineScope) {
    private val appContext = context.applicationContext
    private val pitch = Pitch()
    private val strobe = Strobe()

    private val _state = MutableStateFlow(TunerState())
    val state: StateFlow<TunerState> = _state.asStateFlow()

    private val recentHz = ArrayDeque<Double>()
    private var misses = 0
    private var job: Job? = null

    fun start() {
        if (job?.isActive == true) return
        // Default dispatcher, because the loop waits in blocking microphone reads.
        job = scope.launch(Dispatchers.Default) { listen() }
    }

    /** Under the loop's lock, so that a block read before the cancel is neither pushed nor shown after it. */
    fun stop() = synchronized(this) {
        job?.cancel()
        job = null
        pitch.reset()
        strobe.reset()
        _state.value = TunerState()
    }

    /** The median of the recent readings. */
    private fun smoothed(result: Pitch.Result?): Tuning.Reading? {
        if (result == null) {
            // A missed reading clears nothing on its own. A long run of misses
            // means the sound stopped — an old note must not answer a new one.
            if (++misses >= MISSES_BEFORE_SILENCE) recentHz.clear()
        } else {
            misses = 0
            recentHz.addLast(result.hz)
            // Only the last five readings are kept.
            while (recentHz.size > SMOOTHING_READINGS) recentHz.removeFirst()
        }
        if (recentHz.isEmpty()) return null
        // Median rather than mean, so a single stray reading can't drag the dot.
        val median = recentHz.sorted()[recentHz.size / 2]
        return Tuning.read(median)
    }

    private suspend fun listen() {
        // A null input is reported as refused permission.
        val input = MicInput.open(appContext, BLOCK_FRAMES, BUFFER_BLOCKS)
        if (input == null) {
            _state.value = TunerState(micUnavailable = true)
            return
        }
        // Clears whatever a previous run left behind.
        pitch.reset()
        strobe.reset()
        recentHz.clear()
        misses = 0
        _state.value = TunerState(listening = true)
        try {
            input.startRecording()
            val block = ShortArray(BLOCK_FRAMES)
            var heard = 0
            val run = currentCoroutineContext()
            while (run.isActive) {
                val read = input.read(block, 1f)
                // A non-positive read ends listening, and the microphone is shown as busy.
                if (read <= 0) {
                    _state.value = TunerState(micUnavailable = true)
                    break
                }
                synchronized(this) {
                    // A run that stop cancelled during the read ends here.
                    if (!run.isActive) break
                    pitch.push(block, read)
                    // Every block, not every reading: the dot waits for two
                    // blocks and the rings needn't.
                    val rings = strobe.push(block, read)
                    heard++
                    if (heard < BLOCKS_PER_READING) {
                        // Between readings only the rings change; copy keeps the last reading on
                        // screen.
                        if (rings != null) _state.value = _state.value.copy(rings = rings)
                        continue
                    }
                    heard = 0
                    // One reading per 2048 frames, about 46 ms at 44.1 kHz.
                    val reading = smoothed(pitch.detect())
                    // Keep the strobe centred on the note being read.
                    reading?.let { strobe.retune(it.note.hz) }
                    _state.value = TunerState(reading, rings, listening = true)
                }
            }
        } catch (_: IllegalStateException) {
            // An IllegalStateException from the microphone is shown as refused permission.
            _state.value = TunerState(micUnavailable = true)
        } finally {
            // Runs on cancellation too, so stop releases the microphone.
            input.close()
        }
    }

    private companion object {
        const val BLOCK_FRAMES = 1024

        /** Blocks of buffering asked of the microphone. */
        const val BUFFER_BLOCKS = 8
        const val BLOCKS_PER_READING = 2
        const val SMOOTHING_READINGS = 5

        /** Readings in a row without a pitch that mean the sound stopped. */
        const val MISSES_BEFORE_SILENCE = 40
    }
}
