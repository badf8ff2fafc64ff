package de.pellato.recorder.audio

import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * A4 = 440 Hz equal temperament. Pure math, no android.*.
 */
object Tuning {

    const val A4_HZ = 440.0
    private const val A4_MIDI = 69

    const val MIN_MIDI = 26
    const val MAX_MIDI = 66

    /** Frequency ratio of one equal-tempered semitone. */
    private val SEMITONE: Double = 2.0.pow(1.0 / 12.0)

    /**
     * These match the points where read's rounding leaves MIN_MIDI..MAX_MIDI.
     */
    val MIN_HZ: Double = hzOf(MIN_MIDI) * SEMITONE.pow(-0.5)      // half a semitone below the floor
    val MAX_HZ: Double = hzOf(MAX_MIDI) * SEMITONE.pow(0.5)       // half a semitone above the ceiling

    /** Within this many cents we call the note in tune. */
    const val IN_TUNE_CENTS = 2.0

    /** Frequency of a MIDI note under A4 = 440. */
    fun hzOf(midi: Int): Double = A4_HZ * 2.0.pow((midi - A4_MIDI) / 12.0)

    fun midiOf(hz: Double): Double = A4_MIDI + 12.0 * log2(hz / A4_HZ)

    fun centsBetween(hz: Double, targetHz: Double): Double = 1200.0 * log2(hz / targetHz)

    /** Reading for a single frame, or null if the frequency is outside what we track. */
    fun read(hz: Double): Reading? {
        // Guards the log: zero gives -Infinity and negatives give NaN, and roundToInt throws on
        // NaN.
        if (hz <= 0.0) return null
        // Rounding to the nearest note keeps cents within about ±50.
        val midi = midiOf(hz).roundToInt()
        if (midi !in MIN_MIDI..MAX_MIDI) return null
        val note = Note(midi)
        return Reading(hz = hz, note = note, cents = centsBetween(hz, note.hz))
    }

    private fun log2(x: Double): Double = ln(x) / ln(2.0)

    data class Note(val midi: Int) {
        // mod keeps the index in 0..11; midi 69 gives index 9, "A", and octave 69 / 12 - 1 = 4, so
        // "A4".
        val name: String get() = NAMES[midi.mod(12)]
        val octave: Int get() = midi / 12 - 1
        val hz: Double get() = hzOf(midi)

        override fun toString(): String = "$name$octave"
    }

    data class Reading(val hz: Double, val note: Note, val cents: Double) {
        val inTune: Boolean get() = cents in -IN_TUNE_CENTS..IN_TUNE_CENTS
    }

    private val NAMES = arrayOf("C", "C♯", "D", "D♯", "E", "F", "F♯", "G", "G♯", "A", "A♯", "B")
}
