package de.pellato.recorder.audio

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import de.pellato.recorder.storage.RecordingStore
import java.io.DataInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Decodes a take to PCM for a [PcmSink]: WAV and the app's own FLAC directly, anything else
 * through the platform's MediaCodec.
 */
object AudioDecoder {
    /** Whether [uri] holds audio that [decode] can read. */
    fun canDecode(context: Context, uri: Uri): Boolean =
        wavOf(context, uri) != null || isFlac(context, uri) || trackOf(context, uri)?.let { (ex, _) -> ex.release(); true } == true

    /** Decodes [uri] into [sink]; false when it can't be decoded. */
    fun decode(context: Context, uri: Uri, sink: PcmSink): Boolean = runCatching {
        wavOf(context, uri)?.let { return@runCatching decodeWav(context, uri, it, sink) }
        if (isFlac(context, uri)) return@runCatching decodeFlac(context, uri, sink)
        decodeWithCodec(context, uri, sink)
    }.getOrDefault(false)

    private fun wavOf(context: Context, uri: Uri): RecordingStore.WavHeader? = runCatching {
        context.contentResolver.openInputStream(uri)?.use { input ->
            val head = input.readNBytes(64 * 1024)
            RecordingStore.parseWav(ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN), -1)
        }?.takeIf { it.bitsPerSample == 16 }
    }.getOrNull()

    private fun decodeWav(context: Context, uri: Uri, wav: RecordingStore.WavHeader, sink: PcmSink): Boolean {
        context.contentResolver.openInputStream(uri)?.use { input ->
            input.skipNBytes(wav.dataStart)
            sink.onStart(wav.sampleRate, wav.channels, wav.dataBytes / (2 * wav.channels))
            val buffer = ByteArray(4096 * 2 * wav.channels)
            var left = wav.dataBytes
            while (left > 0 && sink.wantsMore) {
                val n = input.readNBytes(buffer, 0, minOf(buffer.size.toLong(), left).toInt())
                if (n <= 0) break
                sink.onPcm16(buffer, n, wav.channels)
                left -= n
            }
            return true
        }
        return false
    }

    private fun isFlac(context: Context, uri: Uri) = runCatching {
        context.contentResolver.openInputStream(uri)?.use { String(it.readNBytes(4)) == "fLaC" }
    }.getOrNull() == true

    /** Reads FLAC files of verbatim subframes, as [FlacEncoder] writes them. */
    private fun decodeFlac(context: Context, uri: Uri, sink: PcmSink): Boolean {
        context.contentResolver.openInputStream(uri)?.use { raw ->
            val input = DataInputStream(raw.buffered())
            input.skipNBytes(4)
            var rate = 0
            var channels = 0
            do {
                val head = input.readInt()
                val data = ByteArray(head and 0xFFFFFF).also { input.readFully(it) }
                if (head ushr 24 and 0x7F == 0) {
                    rate = ((data[10].toInt() and 0xFF) shl 12) or ((data[11].toInt() and 0xFF) shl 4) or ((data[12].toInt() and 0xF0) shr 4)
                    channels = ((data[12].toInt() shr 1) and 0x07) + 1
                }
            } while (head ushr 31 == 0)
            sink.onStart(rate, channels, -1)
            while (sink.wantsMore) {
                val first = input.read()
                if (first < 0) break
                input.skipNBytes(3)
                var lead = input.readUnsignedByte()
                while (lead and 0xC0 == 0xC0) { input.skipNBytes(1); lead = lead shl 1 and 0xFF }
                val n = input.readUnsignedShort() + 1
                input.skipNBytes(1)
                val pcm = ByteArray(n * channels * 2)
                for (c in 0 until channels) {
                    if (input.readUnsignedByte() != 0x02) return false
                    for (i in 0 until n) {
                        val at = (i * channels + c) * 2
                        pcm[at + 1] = input.readByte(); pcm[at] = input.readByte()
                    }
                }
                input.skipNBytes(2)
                sink.onPcm16(pcm, pcm.size, channels)
            }
            return true
        }
        return false
    }

    private fun trackOf(context: Context, uri: Uri): Pair<MediaExtractor, Int>? {
        val extractor = MediaExtractor()
        runCatching { extractor.setDataSource(context, uri, null) }.onFailure { extractor.release(); return null }
        for (i in 0 until extractor.trackCount) {
            if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true) return extractor to i
        }
        extractor.release()
        return null
    }

    private fun decodeWithCodec(context: Context, uri: Uri, sink: PcmSink): Boolean {
        val (extractor, track) = trackOf(context, uri) ?: return false
        val format = extractor.getTrackFormat(track)
        extractor.selectTrack(track)
        val codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
        try {
            codec.configure(format, null, null, 0)
            codec.start()
            val channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            sink.onStart(format.getInteger(MediaFormat.KEY_SAMPLE_RATE), channels, -1)
            val info = MediaCodec.BufferInfo()
            var inputDone = false
            while (sink.wantsMore) {
                if (!inputDone) {
                    val i = codec.dequeueInputBuffer(10_000)
                    if (i >= 0) {
                        val n = extractor.readSampleData(codec.getInputBuffer(i)!!, 0)
                        if (n < 0) { codec.queueInputBuffer(i, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM); inputDone = true }
                        else { codec.queueInputBuffer(i, 0, n, extractor.sampleTime, 0); extractor.advance() }
                    }
                }
                val o = codec.dequeueOutputBuffer(info, 10_000)
                if (o == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) codec.outputFormat.let {
                    sink.onOutputFormat(it.getInteger(MediaFormat.KEY_SAMPLE_RATE), it.getInteger(MediaFormat.KEY_CHANNEL_COUNT))
                } else if (o >= 0) {
                    val bytes = ByteArray(info.size).also { codec.getOutputBuffer(o)!!.get(it) }
                    sink.onPcm16(bytes, bytes.size, channels)
                    codec.releaseOutputBuffer(o, false)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
                }
            }
            return true
        } finally {
            codec.release()
            extractor.release()
        }
    }
}
