package de.pellato.recorder.audio

import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Two rings around the same centre, at once.
 *
 * The inner ring tracks the note that is sounding; the outer one tracks the
 * octave above it. Each ring is a phase detector: the signal is mixed with a
 * rotator at the target frequency (or twice it, for the octave) and low-pass
 * filtered. A note exactly on target leaves the phase standing still; a note
 * off target makes it turn at the difference in Hz.
 *
 * Not thread-safe. Owned by the listening loop.
 */
class Strobe(private val sampleRate: Int = 44_100) {
    data class Rings(
        /** Phase of the fundamental's detector, in radians: the inner ring. */
        val fundamental: Float,
        /** Phase of the octave's detector, in radians: the outer ring. */
        val octave: Float,
        /** How fast the inner ring is turning. Zero is a note dead in tune. */
        val turnsPerSecond: Float,
        /** How strongly the note is there, [0, 1]. */
        val strength: Float,
    )

    private val fundamental = Detector(sampleRate)
    private val octave = Detector(sampleRate)

    private var framesSinceAngle = 0
    private var rate = 0f
    /**
     * NaN means there is no earlier angle yet. The first push after a retune sets one and leaves
     * the rate at 0.
     */
    private var lastAngle = Double.NaN
    private var targetHz = 0.0

    fun retune(hz: Double) {
        // Exact match keeps the phase history. The engine retunes on every reading, so the same
        // note must not reset the rings each time.
        if (hz == targetHz) return
        targetHz = hz
        // The detectors take cycles per sample, not Hz.
        fundamental.tune(hz / sampleRate)
        octave.tune(2.0 * hz / sampleRate)
        lastAngle = Double.NaN
        framesSinceAngle = 0
        rate = 0f
    }

    /** Forgets everything and starts again at [retune]'s frequency. */
    fun reset() {
        // Zeroing the target first gets past retune's equal-frequency guard, so the detectors
        // really restart. If nothing was ever tuned, the strobe stays untuned and push returns
        // null.
        val held = targetHz
        targetHz = 0.0
        if (held > 0) retune(held)
    }

    /** Folds [count] frames in; null until something has been tuned to, or for an empty block. */
    fun push(block: ShortArray, count: Int): Rings? {
        // A positive count is also what keeps the per-block averages in the detectors from
        // dividing by zero.
        if (targetHz <= 0.0 || count <= 0) return null
        fundamental.integrate(block, count)
        octave.integrate(block, count)

        val angle = fundamental.angle()
        val strength = fundamental.strength()
        framesSinceAngle += count
        if (!lastAngle.isNaN()) {
            // The change in phase between blocks, per second, is the offset
            // of the note from the target in Hz.
            //
            // Turning is only readable when something is sounding.
            if (strength > MIN_STRENGTH_FOR_RATE) {
                // Wrapping into [-π, π] caps the readable offset at half a turn per block. With
                // 1024 frames at 44.1 kHz that is 44100 / 2048 ≈ 21.5 Hz; a note further off reads
                // as turning the other way.
                var turn = angle - lastAngle
                while (turn > PI) turn -= 2 * PI
                while (turn < -PI) turn += 2 * PI
                // Example: a quarter turn over 1024 frames at 44.1 kHz is 0.25 × 44100 / 1024 ≈
                // 10.8 turns per second.
                val measured = turn / (2 * PI) * sampleRate / framesSinceAngle

                // Smooth the measured rate so the ring doesn't tremble.
                val decay = 1.0 - exp(-count / (sampleRate * RATE_TIME_CONSTANT_SECONDS))
                // With 1024 frames and 0.15 s, decay = 1 − exp(−1024 / 6615) ≈ 0.14 of the gap per
                // block.
                rate += (decay * (measured - rate)).toFloat()
            }
        }
        // Updated even when too weak to measure, so the next rate is taken against a fresh angle.
        lastAngle = angle
        framesSinceAngle = 0

        return Rings(
            fundamental = angle.toFloat(),
            octave = octave.angle().toFloat(),
            turnsPerSecond = rate,
            strength = strength,
        )
    }

    /**
     * One phase detector: the input mixed with a rotator at the tuned
     * frequency, averaged per block and smoothed across blocks.
     */
    private class Detector(private val sampleRate: Int) {
        private var cosStep = 1.0
        private var sinStep = 0.0
        private var cosPhase = 1.0
        private var sinPhase = 0.0

        private var inPhase = 0.0
        private var quadrature = 0.0

        /** The memory: the window the readings average over. */
        private var timeConstant = MIN_TIME_CONSTANT_SECONDS

        fun tune(hzFraction: Double) {
            val step = 2 * PI * hzFraction
            cosStep = cos(step)
            sinStep = sin(step)
            cosPhase = 1.0
            sinPhase = 0.0
            inPhase = 0.0
            quadrature = 0.0
            val hz = hzFraction * sampleRate
            timeConstant = if (hz > 0) {
                // Example: 440 Hz gives 18 / 440 ≈ 0.041 s and 110 Hz gives about 0.16 s. Above
                // 450 Hz the 40 ms floor wins.
                max(MIN_TIME_CONSTANT_SECONDS, PERIODS_REMEMBERED / hz)
            } else {
                MIN_TIME_CONSTANT_SECONDS
            }
        }

        fun integrate(block: ShortArray, count: Int) {
            var sumIn = 0.0
            var sumQ = 0.0
            for (i in 0 until count) {
                // Scales 16-bit PCM to [−1, 1).
                val s = block[i] / 32_768.0
                val c = cosPhase
                sumIn += s * c
                // Subtracting the sine mixes with the rotator's conjugate, so the angle is the
                // signal's phase relative to the rotator.
                sumQ -= s * sinPhase

                // Advance the rotator by one sample's step.
                val ns = c * sinStep + sinPhase * cosStep
                val nc = c * cosStep - sinPhase * sinStep
                cosPhase = nc
                sinPhase = ns
            }
            // The memory in the time domain: the forgetting factor over the
            // whole block.
            val forget = 1.0 - exp(-count / (sampleRate * timeConstant))
            // A sine at the target with amplitude A averages to magnitude A/2, which is why
            // strength doubles it: a full-scale tone reads 1.
            inPhase += forget * (sumIn / count - inPhase)
            quadrature += forget * (sumQ / count - quadrature)

            // The rotation accrues one rounding error per sample; renormalising
            // per block keeps it honest over minutes of listening.
            val norm = sqrt(cosPhase * cosPhase + sinPhase * sinPhase)
            // Guards the division if the rotator ever collapses to zero.
            if (norm > 0) {
                cosPhase /= norm
                sinPhase /= norm
            }
        }

        /** Where this detector's complex accumulator points. */
        fun angle(): Double = atan2(quadrature, inPhase)

        /** Twice the accumulator's magnitude, clamped to [0, 1]. */
        fun strength(): Float {
            val magnitude = 2.0 * sqrt(inPhase * inPhase + quadrature * quadrature)
            return magnitude.coerceIn(0.0, 1.0).toFloat()
        }

        private companion object {
            /** The shortest memory, in seconds. */
            const val MIN_TIME_CONSTANT_SECONDS = 0.040

            /** Periods of the tuned note the memory spans. */
            const val PERIODS_REMEMBERED = 18.0
        }
    }

    private companion object {
        const val RATE_TIME_CONSTANT_SECONDS = 0.15
        const val MIN_STRENGTH_FOR_RATE = 0.0001f
    }
}
