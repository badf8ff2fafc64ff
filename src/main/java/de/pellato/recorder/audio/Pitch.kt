package de.pellato.recorder.audio

import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Monophonic fundamental-frequency estimation with the cumulative-mean normalised difference
 * function.
 *
 * Candidates are searched at a quarter of the sample rate behind a band-limiting FIR. Low notes are
 * searched again with the long window, and the winning lag is refined at full rate with parabolic
 * interpolation. The acceptance threshold is 0.15.
 *
 * Feed [push] one block at a time and call [detect] when ready. The analysis buffers are allocated
 * once, at construction.
 */
class Pitch(private val sampleRate: Int = 44100) {

    data class Result(val hz: Double, val clarity: Float)

    /**
     * 44100 / 4 gives 11025 Hz.
     */
    private val coarseRate = sampleRate / DECIMATION
    /**
     * A lag is rate over frequency, so the shortest lag belongs to the highest note.
     */
    private val minCoarseLag = (coarseRate / Tuning.MAX_HZ).toInt().coerceAtLeast(2)
    private val maxCoarseLag = (coarseRate / Tuning.MIN_HZ).toInt() + 1
    private val minFineLag = (sampleRate / Tuning.MAX_HZ).toInt().coerceAtLeast(2)
    private val maxFineLag = (sampleRate / Tuning.MIN_HZ).toInt() + 1

    /** Frames that must arrive before the first usable result. */
    val warmUpFrames: Int get() = maxFineLag + LONG_WINDOW

    /**
     * Power-of-two sizes let indices wrap with the mask instead of a modulo.
     */
    private val fine = FloatArray(ceilPowerOfTwo(maxFineLag + LONG_WINDOW + REFINE_SPAN + 2))
    private val fineMask = fine.size - 1
    private val coarse = FloatArray(ceilPowerOfTwo(maxCoarseLag + LONG_WINDOW / DECIMATION + 2))
    private val coarseMask = coarse.size - 1
    /**
     * 0.45 / 4 puts the cutoff at 0.1125 of the input rate, about 4961 Hz at 44100, under the
     * 5512.5 Hz decimated Nyquist.
     */
    private val fir = lowPass(FIR_TAPS, 0.45 / DECIMATION)
    private val coarseFrame = FloatArray(maxCoarseLag + LONG_WINDOW / DECIMATION + 1)
    private val fineFrame = FloatArray(maxFineLag + LONG_WINDOW + REFINE_SPAN + 2)
    private val diff = DoubleArray(maxCoarseLag + 1)
    private val normalised = DoubleArray(maxCoarseLag + 1)
    private val refineScratch = DoubleArray(2 * REFINE_SPAN + 3)

    private var coarsePos = 0
    private var finePos = 0
    private var decimationPhase = 0
    private var fineFilled = 0L

    fun push(block: ShortArray, count: Int) {
        for (i in 0 until count) {
            fine[finePos] = block[i] / 32768f
            finePos = (finePos + 1) and fineMask

            fineFilled++
            if (++decimationPhase == DECIMATION) {
                decimationPhase = 0
                // Runs after the write, so the newest sample is included; one coarse sample comes
                // from every four input samples.
                coarse[coarsePos] = filtered()
                coarsePos = (coarsePos + 1) and coarseMask
            }
        }
    }

    /** Drops everything analysed so far. */
    fun reset() {
        fine.fill(0f)
        coarse.fill(0f)
        finePos = 0
        coarsePos = 0
        fineFilled = 0
        decimationPhase = 0
    }

    /** Null until enough audio has arrived, during silence, and on unpitched material. */
    fun detect(): Result? {
        if (fineFilled < warmUpFrames) return null

        var window = SHORT_WINDOW
        var candidate = coarseLag(window) ?: return null
        // For example, coarse lag 200 means 44100 / 800 ≈ 55 Hz, below 70, so the long window is
        // tried.
        if (sampleRate.toDouble() / (candidate.lag * DECIMATION) < LONG_WINDOW_BELOW_HZ) {
            window = LONG_WINDOW
            candidate = coarseLag(window) ?: return null
            candidate.lag
        }
        // A clarity of 0.8 requires a normalised difference of at most 0.2.
        if (candidate.clarity < CLARITY_FLOOR) return null

        val lag = refine(candidate.lag * DECIMATION, window) ?: return null
        return Result(sampleRate / lag, candidate.clarity)
    }

    /** The first clear dip of the normalised difference at the decimated rate, or null below the silence floor. */
    private fun coarseLag(window: Int): Candidate? {
        val period = window / DECIMATION
        val span = period + maxCoarseLag
        snapshot(coarse, coarseMask, coarsePos, span, coarseFrame)
        if (rms(coarseFrame, period) < SILENCE_RMS) return null

        // Lags start at 1 rather than minCoarseLag because the cumulative mean below sums every
        // lag.
        for (lag in 1..maxCoarseLag) {
            var sum = 0.0
            for (i in 0 until period) {
                val d = (coarseFrame[i] - coarseFrame[i + lag]).toDouble()
                sum += d * d
            }
            diff[lag] = sum
        }
        normalised[0] = 1.0
        var runningEnergy = 0.0
        for (lag in 1..maxCoarseLag) {
            runningEnergy += diff[lag]
            // Divides by the mean of the differences so far; zero energy gives 1, which never
            // counts as a dip.
            normalised[lag] = if (runningEnergy <= 0.0) 1.0 else lag * diff[lag] / runningEnergy
        }

        // First dip under the threshold, walked down to its local minimum. Its depth is the clarity.
        // Without such a dip the global minimum is used.
        var lag = minCoarseLag
        var dip = -1
        while (lag <= maxCoarseLag) {
            if (normalised[lag] < THRESHOLD) {
                dip = lag
                while (dip + 1 <= maxCoarseLag && normalised[dip + 1] < normalised[dip]) dip++
                break
            }
            lag++
        }
        // dip stays -1 when there is no dip, and minCoarseLag is at least 2, so 0 never occurs.
        val best = if (dip > 0) dip else {
            var argmin = minCoarseLag
            for (l in argmin..maxCoarseLag) if (normalised[l] < normalised[argmin]) argmin = l
            argmin
        }
        // Normalised values can exceed 1, hence the clamp.
        return Candidate(best, (1.0 - normalised[best]).toFloat().coerceIn(0f, 1f))
    }

    /** Refines the lag at full rate around [centreLag] by minimum squared difference and a parabolic fit. */
    private fun refine(centreLag: Int, window: Int): Double? {
        val lo = maxOf(minFineLag, centreLag - REFINE_SPAN)
        // One extra lag on each side gives the parabola neighbours at the range ends.
        val start = lo - 1
        val end = minOf(maxFineLag, centreLag + REFINE_SPAN) + 1
        if (start < 1 || end <= lo) return null
        // Taking window + end samples lets the largest lag still compare a full window.
        snapshot(fine, fineMask, finePos, window + end, fineFrame)
        var bestOffset = 0
        for (offset in 0..end - start) {
            val lag = start + offset
            var sum = 0.0
            for (i in 0 until window) {
                val d = (fineFrame[i] - fineFrame[i + lag]).toDouble()
                sum += d * d
            }
            refineScratch[offset] = sum
            if (sum < refineScratch[bestOffset]) bestOffset = offset
        }
        val index = bestOffset
        // A best value at either end has no neighbour pair, so the integer lag is returned.
        if (index == 0 || index == end - start) return (start + index).toDouble()
        val a = refineScratch[index - 1]
        val b = refineScratch[index]
        val c = refineScratch[index + 1]
        val denom = a - 2 * b + c
        // Vertex offset: a=4, b=1, c=2 gives 0.5·2/4 = 0.25 towards c. A non-positive denominator
        // means no minimum, so there is no shift.
        val offset = if (denom <= 0.0) 0.0 else (0.5 * (a - c) / denom).coerceIn(-1.0, 1.0)
        return (start + index) + offset
    }

    private fun filtered(): Float {
        var sum = 0f
        // Walks backwards from the newest sample, so tap 0 weights the latest input.
        var j = (finePos - 1) and fineMask
        for (w in fir) {
            sum += w * fine[j]
            j = (j - 1) and fineMask
        }
        return sum
    }

    private fun snapshot(ring: FloatArray, mask: Int, writePos: Int, count: Int, into: FloatArray) {
        // Copies the last count samples oldest first, and count must not exceed the ring size.
        var j = (writePos - count) and mask
        for (i in 0 until count) {
            into[i] = ring[j]
            j = (j + 1) and mask
        }
    }

    private fun rms(x: FloatArray, n: Int): Float {
        var sum = 0.0
        for (i in 0 until n) sum += x[i].toDouble() * x[i]
        return sqrt(sum / n).toFloat()
    }

    private fun lowPass(taps: Int, cutoff: Double): FloatArray {
        val m = taps - 1
        val centre = m / 2
        var sum = 0.0
        val c = DoubleArray(taps) { i ->
            val n = i - centre
            val ideal = if (n == 0) 2 * cutoff else sin(2 * Math.PI * cutoff * n) / (Math.PI * n)
            // Hamming window.
            val window = 0.54 - 0.46 * cos(2 * Math.PI * i / m)
            (ideal * window).also { sum += it }
        }
        // Dividing by the tap sum gives unity gain at DC.
        return FloatArray(taps) { (c[it] / sum).toFloat() }
    }

    private fun ceilPowerOfTwo(n: Int): Int {
        var power = 1
        // For example, 9000 rounds up to 16384.
        while (power < n) power = power shl 1
        return power
    }

    private class Candidate(val lag: Int, val clarity: Float)

    companion object {
        const val DECIMATION = 4
        private const val FIR_TAPS = 33
        const val SHORT_WINDOW = 4096
        const val LONG_WINDOW = 8192
        const val THRESHOLD = 0.15
        const val CLARITY_FLOOR = 0.8f
        const val SILENCE_RMS = 0.0005f
        const val LONG_WINDOW_BELOW_HZ = 70.0
        private const val REFINE_SPAN = 8
    }
}
