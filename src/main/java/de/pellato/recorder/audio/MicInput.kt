package de.pellato.recorder.audio

import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaRecorder

/**
 * Picks the least-processed microphone path the device offers, plus a large enough buffer to
 * keep the block cadence steady across a short stall.
 *
 * Requesting [UNPROCESSED][1] hands over the raw microphone when the device reports support for it.
 * Otherwise the capture falls back to [VOICE_RECOGNITION][2] and finally to plain [MIC][3].
 * Float capture is tried before 16-bit capture.
 *
 * [1]: MediaRecorder.AudioSource.UNPROCESSED
 * [2]: MediaRecorder.AudioSource.VOICE_RECOGNITION
 * [3]: MediaRecorder.AudioSource.MIC
 */
class MicInput private constructor(
    private val record: AudioRecord,
    /** True when the float read path is in use. */
    private val useFloat: Boolean,
    blockFrames: Int,
) {
    /**
     * Only the float path reads through this buffer, so the 16-bit path keeps it empty.
     */
    private val floats = if (useFloat) FloatArray(blockFrames) else FloatArray(0)

    fun startRecording() = record.startRecording()

    fun close() {
        // Each step is caught on its own, so release still runs when stop throws.
        runCatching { record.stop() }
        runCatching { record.release() }
    }

    /**
     * Reads one mono block as signed 16-bit samples, converting floats if needed, and applies [gain].
     * Returns samples read, or a negative AudioRecord error.
     */
    fun read(into: ShortArray, gain: Float): Int {
        if (!useFloat) {
            val n = record.read(into, 0, into.size)
            // Negative error codes pass through untouched, and unity gain skips the loop.
            if (n > 0 && gain != 1f) {
                for (i in 0 until n) into[i] = Gain.applySample(into[i], gain, false)
            }
            return n
        }
        val n = record.read(floats, 0, minOf(floats.size, into.size), AudioRecord.READ_BLOCKING)
        for (i in 0 until n) {
            // Clamping before scaling keeps the result inside the short range: 0.5 at gain 4
            // becomes 1.0, then 32767.
            val v = (floats[i] * gain).coerceIn(-1f, 1f)
            into[i] = (v * Short.MAX_VALUE).toInt().toShort()
        }
        return n
    }

    companion object {
        /** Mono input. */
        const val CHANNEL = AudioFormat.CHANNEL_IN_MONO
        const val ENCODING = AudioFormat.ENCODING_PCM_16BIT

        fun open(
            context: Context,
            blockFrames: Int,
            bufferBlocks: Int,
        ): MicInput? {
            // Float capture is tried first, with 16-bit as the fallback.
            for (encoding in intArrayOf(AudioFormat.ENCODING_PCM_FLOAT, ENCODING)) {
                val min = AudioRecord.getMinBufferSize(
                    44100,
                    CHANNEL,
                    encoding,
                )
                // A non-positive minimum means this rate and encoding are unavailable, so the next
                // encoding is tried.
                if (min <= 0) continue
                // For example, 1024 block frames and 4 buffer blocks ask for 16384 bytes, unless
                // the platform minimum is larger.
                val buffer = maxOf(min, blockFrames * 2 * bufferBlocks * 2)
                for (source in preferredSources(context)) {
                    val record = runCatching {
                        AudioRecord(
                            source,
                            44100,
                            CHANNEL,
                            encoding,
                            buffer,
                        )
                    }.getOrNull() ?: continue
                    // A constructed record can still be uninitialised, so it is released before
                    // the next source is tried.
                    if (record.state == AudioRecord.STATE_INITIALIZED) {
                        return MicInput(record, encoding == AudioFormat.ENCODING_PCM_FLOAT, blockFrames)
                    }
                    record.release()
                }
            }
            return null
        }

        private fun preferredSources(context: Context): List<Int> {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            // A missing manager or property counts as no support.
            val hasUnprocessed = audioManager
                ?.getProperty(AudioManager.PROPERTY_SUPPORT_AUDIO_SOURCE_UNPROCESSED)
                ?.toBoolean() == true
            return buildList {
                if (hasUnprocessed) add(MediaRecorder.AudioSource.UNPROCESSED)
                add(MediaRecorder.AudioSource.VOICE_RECOGNITION)
                add(MediaRecorder.AudioSource.MIC)
            }
        }
    }
}
