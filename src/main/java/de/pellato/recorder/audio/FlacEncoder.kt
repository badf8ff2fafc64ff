package de.pellato.recorder.audio

import android.content.ContentResolver
import android.net.Uri
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.OutputStream

/**
 * Writes the 16-bit little-endian PCM written to it as a FLAC file (verbatim subframes) with a
 * TITLE and a COMMENT tag; the file is written out on [close], when the length is known.
 */
class FlacEncoder(
    private val out: OutputStream,
    private val sampleRate: Int,
    private val channels: Int,
    private val title: String,
    private val comment: String,
) : OutputStream() {
    private val pcm = ByteArrayOutputStream()

    override fun write(b: Int) = pcm.write(b)
    override fun write(b: ByteArray, off: Int, len: Int) = pcm.write(b, off, len)

    override fun close() {
        val bytes = pcm.toByteArray()
        val frameBytes = 2 * channels
        val total = bytes.size / frameBytes
        out.write(byteArrayOf('f'.code.toByte(), 'L'.code.toByte(), 'a'.code.toByte(), 'C'.code.toByte()))
        val info = Bits().apply {
            put(BLOCK, 16); put(BLOCK, 16); put(0, 24); put(0, 24)
            put(sampleRate.toLong(), 20); put(channels - 1L, 3); put(15, 5); put(total.toLong(), 36)
        }.bytes() + ByteArray(16)
        block(0, false, info)
        val tags = listOf("TITLE=$title") + (if (comment.isEmpty()) emptyList() else listOf("COMMENT=$comment"))
        val vorbis = ByteArrayOutputStream().apply {
            le32(VENDOR.size); write(VENDOR); le32(tags.size)
            for (t in tags) t.toByteArray().let { le32(it.size); write(it) }
        }.toByteArray()
        block(4, true, vorbis)
        var frame = 0L
        var start = 0
        while (start < total) {
            val n = minOf(BLOCK, total - start)
            val f = ByteArrayOutputStream()
            val head = ByteArrayOutputStream().apply {
                write(0xFF); write(0xF8); write(0x70); write(((channels - 1) shl 4) or 0x08)
                write(utf8(frame)); write((n - 1) shr 8); write((n - 1) and 0xFF)
            }.toByteArray()
            f.write(head); f.write(crc8(head))
            for (c in 0 until channels) {
                f.write(0x02)
                for (i in 0 until n) {
                    val at = (start + i) * frameBytes + 2 * c
                    f.write(bytes[at + 1].toInt()); f.write(bytes[at].toInt())
                }
            }
            val body = f.toByteArray()
            val crc = crc16(body)
            out.write(body); out.write(crc shr 8); out.write(crc and 0xFF)
            start += n
            frame++
        }
        out.flush()
    }

    private fun block(type: Int, last: Boolean, data: ByteArray) {
        out.write((if (last) 0x80 else 0) or type)
        out.write(data.size shr 16); out.write(data.size shr 8 and 0xFF); out.write(data.size and 0xFF)
        out.write(data)
    }

    private fun ByteArrayOutputStream.le32(v: Int) { for (i in 0 until 4) write(v shr (8 * i) and 0xFF) }

    private class Bits {
        private var acc = java.math.BigInteger.ZERO
        private var count = 0
        fun put(value: Long, width: Int) { acc = acc.shiftLeft(width).or(java.math.BigInteger.valueOf(value)); count += width }
        fun put(value: Int, width: Int) = put(value.toLong(), width)
        fun bytes() = ByteArray(count / 8) { acc.shiftRight(count - 8 * (it + 1)).toInt().toByte() }
    }

    companion object {
        private const val BLOCK = 4096
        private val VENDOR = "TitleTrack".toByteArray()

        private fun utf8(n: Long): ByteArray = when {
            n < 0x80 -> byteArrayOf(n.toByte())
            n < 0x800 -> byteArrayOf((0xC0 or (n shr 6).toInt()).toByte(), (0x80 or (n and 0x3F).toInt()).toByte())
            n < 0x10000 -> byteArrayOf((0xE0 or (n shr 12).toInt()).toByte(), (0x80 or (n shr 6 and 0x3F).toInt()).toByte(), (0x80 or (n and 0x3F).toInt()).toByte())
            else -> byteArrayOf((0xF0 or (n shr 18).toInt()).toByte(), (0x80 or (n shr 12 and 0x3F).toInt()).toByte(),
                (0x80 or (n shr 6 and 0x3F).toInt()).toByte(), (0x80 or (n and 0x3F).toInt()).toByte())
        }

        internal fun crc8(data: ByteArray): Int {
            var crc = 0
            for (b in data) {
                crc = crc xor (b.toInt() and 0xFF)
                repeat(8) { crc = if (crc and 0x80 != 0) (crc shl 1) xor 0x07 else crc shl 1 }
                crc = crc and 0xFF
            }
            return crc
        }

        internal fun crc16(data: ByteArray): Int {
            var crc = 0
            for (b in data) {
                crc = crc xor ((b.toInt() and 0xFF) shl 8)
                repeat(8) { crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x8005 else crc shl 1 }
                crc = crc and 0xFFFF
            }
            return crc
        }

        /** A FLAC file's length in ms and its COMMENT tag; null when it is no FLAC file. */
        fun readInfo(resolver: ContentResolver, uri: Uri): Pair<Long, String?>? = runCatching {
            resolver.openInputStream(uri)?.use { raw ->
                val input = DataInputStream(raw.buffered())
                val magic = ByteArray(4).also { input.readFully(it) }
                if (String(magic) != "fLaC") return@use null
                var ms = 0L
                var comment: String? = null
                do {
                    val head = input.readInt()
                    val last = head ushr 31 == 1
                    val data = ByteArray(head and 0xFFFFFF).also { input.readFully(it) }
                    when (head ushr 24 and 0x7F) {
                        0 -> {
                            val rate = ((data[10].toInt() and 0xFF) shl 12) or ((data[11].toInt() and 0xFF) shl 4) or ((data[12].toInt() and 0xF0) shr 4)
                            var samples = (data[13].toLong() and 0x0F)
                            for (i in 14..17) samples = (samples shl 8) or (data[i].toLong() and 0xFF)
                            if (rate > 0) ms = samples * 1000 / rate
                        }
                        4 -> comment = vorbisTags(data)["COMMENT"]
                    }
                } while (!last)
                ms to comment
            }
        }.getOrNull()

        internal fun vorbisTags(data: ByteArray): Map<String, String> {
            val b = java.nio.ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            b.position(4 + b.getInt(0))
            return (0 until b.int).associate {
                val text = ByteArray(b.int).also { t -> b.get(t) }.decodeToString()
                text.substringBefore('=').uppercase() to text.substringAfter('=')
            }
        }
    }
}
