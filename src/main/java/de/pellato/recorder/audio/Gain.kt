package de.pellato.recorder.audio

import kotlin.math.pow

/** Input gain applied to each sample of the microphone. */
object Gain {
    /** The linear factor for [db] decibels. */
    fun factor(db: Int): Float = 10f.pow(db / 20f)

    /** [sample] times [gain], clipped to 16 bits (or, with [soft], bent smoothly toward the limit). */
    fun applySample(sample: Short, gain: Float, soft: Boolean): Short {
        val v = sample * gain
        val limited = if (soft) Short.MAX_VALUE * kotlin.math.tanh(v / Short.MAX_VALUE) else v
        return limited.toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort()
    }
}
