package de.pellato.recorder.audio

import java.io.IOException

/**
 * Receiver for rendered PCM.
 *
 * [onStart] reports the sample rate, channel count and total frame count. [onPcm16] receives
 * interleaved little-endian signed 16-bit bytes. [onPcmFloat] receives interleaved float samples.
 * [wantsMore] tells the producer whether the sink still wants data.
 */
interface PcmSink {
    fun onStart(sampleRate: Int, channels: Int, totalFrames: Long) {}

    @Throws(IOException::class)
    fun onPcm16(pcm: ByteArray, count: Int, channels: Int)

    @Throws(IOException::class)
    fun onPcmFloat(pcm: FloatArray, count: Int, channels: Int)

    /** Reports the sample rate and channel count of the output. */
    fun onOutputFormat(sampleRate: Int, channels: Int) {}

    /**
     * Defaults to true, so a sink that never declines receives everything.
     */
    val wantsMore: Boolean get() = true
}
