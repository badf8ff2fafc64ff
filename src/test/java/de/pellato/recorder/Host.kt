package de.pellato.recorder

import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import de.pellato.recorder.storage.RecordingStore
import de.pellato.recorder.stubs.FolderDocumentsProvider
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowContentResolver
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** The host for the tests: a library folder on disk behind the stand-in documents provider. */
object Host {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** A fresh library folder, registered and chosen through the view model's own folder setting. */
    fun folder(): File {
        val dir = File(app.filesDir, "library").apply { deleteRecursively(); mkdirs() }
        ShadowContentResolver.registerProviderInternal(FolderDocumentsProvider.AUTHORITY, FolderDocumentsProvider.attach(app, dir))
        return dir
    }

    fun model(choose: Boolean = true): RecorderViewModel = RecorderViewModel(app).also {
        if (choose) it.setFolder(FolderDocumentsProvider.treeUri)
        settle()
    }

    /** Runs the main looper and lets the IO work finish. */
    fun settle(rounds: Int = 20) = repeat(rounds) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        Thread.sleep(10)
    }

    /** Waits until [done] holds, running the main looper meanwhile. */
    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            settle(1)
        }
        settle(5)
    }

    /** The fed microphone: reads [signal] from sample [position] on, paced like a real one at 44.1 kHz. */
    class Mic(var signal: (Int) -> Float) : ShadowAudioRecord.AudioRecordSource {
        @Volatile var position = 0
        override fun readInFloatArray(data: FloatArray, offset: Int, size: Int, blocking: Boolean): Int {
            Thread.sleep(size * 1000L / 44100)
            for (i in 0 until size) data[offset + i] = signal(position++)
            return size
        }
        override fun readInShortArray(data: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
            Thread.sleep(size * 1000L / 44100)
            for (i in 0 until size) data[offset + i] = (signal(position++) * Short.MAX_VALUE).toInt().toShort()
            return size
        }
    }

    fun mic(signal: (Int) -> Float) = Mic(signal).also { ShadowAudioRecord.setSource(it) }

    /** A mono 16-bit WAV of [samples] at 44.1 kHz, with [comment]. */
    fun wav(file: File, samples: ShortArray, comment: String = "") {
        val data = ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
        samples.forEach { data.putShort(it) }
        file.outputStream().use {
            it.write(RecordingStore.wavHeader(44100, 1, 16, data.capacity().toLong(), comment))
            it.write(data.array())
        }
    }

    /** The samples of a mono 16-bit WAV file. */
    fun samplesOf(file: File): ShortArray {
        val header = RecordingStore.parseWav(ByteBuffer.wrap(file.readBytes()).order(ByteOrder.LITTLE_ENDIAN), file.length())!!
        val b = ByteBuffer.wrap(file.readBytes(), header.dataStart.toInt(), header.dataBytes.toInt()).order(ByteOrder.LITTLE_ENDIAN)
        return ShortArray(header.dataBytes.toInt() / 2) { b.short }
    }
}
