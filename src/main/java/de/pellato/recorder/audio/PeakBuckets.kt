/*
 * Reduces PCM blocks to a fixed number of peak values, one per equal share of the expected frames.
 * Each frame's peak is its loudest channel, advance closes buckets at their boundaries, and finish
 * returns the array.
 */
package de.pellato.recorder.audio

import kotlin.math.abs
import kotlin.math.max

/**
 * Collects per-bucket peaks directly from interleaved PCM16 bytes or float frames.
 *
 * Buckets that receive no frames stay at zero.
 */
class PeakBuckets(private val buckets: Int, totalFrames: Long) {

    private val peaks = FloatArray(buckets)
    /**
     * Bucket width may be fractional: 10 frames over 4 buckets gives 2.5, so the buckets close
     * after frames 3, 5, 8 and 10.
     */
    private val perBucket = totalFrames.toDouble() / buckets
    private var peak = 0f
    private var frameIndex = 0L
    private var bucket = 0
    private var seen = 0L

    val full: Boolean get() = bucket >= buckets

    fun addPcm16(pcm: ByteArray, count: Int, channels: Int) {
        val stride = channels * 2
        var offset = 0
        while (offset + stride <= count && !full) {
            var frame = 0f
            for (channel in 0 until channels) {
                val index = offset + channel * 2
                val sample = ((pcm[index + 1].toInt() shl 8) or (pcm[index].toInt() and 0xFF)).toShort()
                frame = max(frame, abs(sample.toInt()) / 32768f)
            }
            advance(frame)
            offset += stride
        }
    }

    fun addPcmFloat(pcm: FloatArray, count: Int, channels: Int) {
        var index = 0
        while (index + channels <= count && !full) {
            var frame = 0f
            for (channel in 0 until channels) frame = max(frame, abs(pcm[index + channel]))
            advance(frame)
            index += channels
        }
    }

    private fun advance(frame: Float) {
        peak = max(peak, frame)
        frameIndex++
        seen++
        while (!full && frameIndex >= (bucket + 1) * perBucket) {
            peaks[bucket] = peak
            peak = 0f
            bucket++
        }
    }

    fun finish(): FloatArray? {
        if (seen == 0L) return null
        // Frames after the last closed boundary still count toward the current bucket.
        if (bucket < buckets) peaks[bucket] = max(peaks[bucket], peak)
        return peaks
    }
}
