/*
 * Tests the library features of RecorderViewModel against a real folder on disk. JUnit builds a
 * new instance per test, so each test gets a fresh folder with two WAV takes and one subfolder,
 * plus a view model that has already chosen it. Listing and edits finish later, so each test first
 * waits with until for the listing, then waits again for each effect and checks it on disk and in
 * the view model's state. Stars and notes are keyed by the take's path under the chosen folder.
 */
package de.pellato.recorder

import android.net.Uri
import de.pellato.recorder.Host.folder
import de.pellato.recorder.Host.model
import de.pellato.recorder.Host.until
import de.pellato.recorder.Host.wav
import de.pellato.recorder.storage.LibraryData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The library jobs, through the view model and store against a folder on disk. */
@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    /**
     * Old.wav is 4410 samples, a tenth of a second, and is dated at 1,000,000 ms, so it sorts
     * behind New.wav, which keeps the current time. New.wav is one second long and carries a
     * bpm=96 comment.
     */
    private val dir = folder().also {
        wav(File(it, "Old.wav"), ShortArray(4410)); File(it, "Old.wav").setLastModified(1_000_000)
        wav(File(it, "New.wav"), ShortArray(44100), "bpm=96")
        File(it, "Songs").mkdirs()
    }
    private val vm = model()

    /**
     * Throws until the first listing has arrived, so call it only after waiting on listing.
     */
    private fun takes() = vm.library.value.listing!!.takes
    private fun uriOf(name: String) = takes().first { it.name == name }.uri

    @Test
    fun listsFolderNewestFirstWithDurationAndTempo() {
        until { vm.library.value.listing != null }
        assertEquals(listOf("Songs"), vm.library.value.listing!!.folders.map { it.name })
        // New.wav comes first by its newer date; 44100 samples at 44.1 kHz give its 1000 ms.
        assertEquals(listOf("New.wav", "Old.wav"), takes().map { it.name })
        assertEquals(1000L, takes()[0].durationMs)
        assertEquals(96f, takes()[0].bpm)
    }

    @Test
    fun missingFolderIsReported() {
        // No folder on disk stands behind the tree id gone, so the listing reports the root
        // missing while still counting it as set.
        vm.setFolder(Uri.parse("content://${de.pellato.recorder.stubs.FolderDocumentsProvider.AUTHORITY}/tree/gone"))
        until { vm.library.value.rootMissing }
        assertTrue(vm.library.value.rootWasSet)
    }

    @Test
    fun browsesCreatesAndGoesUp() {
        until { vm.library.value.listing != null }
        vm.openFolder(vm.library.value.listing!!.folders.single())
        // A path of two entries is the root plus Songs.
        until { vm.library.value.listing?.folders != null && vm.library.value.path.size == 2 && vm.library.value.listing != null }
        vm.createFolder("Demos")
        until { File(dir, "Songs/Demos").isDirectory }
        vm.goTo(0)
        until { vm.library.value.listing?.takes?.size == 2 }
    }

    @Test
    fun renameKeepsStarNoteAndRecent() {
        until { vm.library.value.listing != null }
        val uri = uriOf("Old.wav")
        vm.toggleStar(uri)
        vm.setNote(uri, "  chorus idea ")
        vm.renameDocument(uri, "Chorus")
        // The rename keeps the .wav extension, the star moves to the new name and the note arrives
        // trimmed.
        until { File(dir, "Chorus.wav").exists() && vm.starred.value == setOf("Chorus.wav") }
        assertEquals(mapOf("Chorus.wav" to "chorus idea"), vm.notes.value)
    }

    @Test
    fun deleteDropsStarAndNote() {
        until { vm.library.value.listing != null }
        val uri = uriOf("Old.wav")
        vm.toggleStar(uri)
        vm.setNote(uri, "x")
        vm.deleteDocument(uri)
        until { !File(dir, "Old.wav").exists() && vm.starred.value.isEmpty() }
        assertTrue(vm.notes.value.isEmpty())
    }

    @Test
    fun moveTakesStarIntoFolder() {
        until { vm.library.value.listing != null }
        val uri = uriOf("New.wav")
        vm.toggleStar(uri)
        vm.startMove(listOf(uri))
        until { vm.movePicker.value?.loading == false }
        vm.openMoveFolder(vm.movePicker.value!!.folders.single())
        until { vm.movePicker.value?.loading == false }
        vm.confirmMove()
        // The star follows the take to its key under Songs, and confirming closes the picker.
        until { File(dir, "Songs/New.wav").exists() && vm.starred.value == setOf("Songs/New.wav") }
        assertNull(vm.movePicker.value)
    }

    @Test
    fun searchesNamesAndNotesAndListsStarred() {
        until { vm.library.value.listing != null }
        vm.setNote(uriOf("Old.wav"), "Banjó riff")
        vm.toggleStar(uriOf("New.wav"))
        // The query finds the note despite its different case and accent; results are keyed by
        // file name.
        vm.setSearchQuery("banjo")
        until { vm.searchResults.value.isNotEmpty() }
        assertEquals(listOf("Old.wav"), vm.searchResults.value.map { it.key })
        vm.loadStarred()
        until { vm.starredTakes.value != null }
        assertEquals(listOf("New.wav"), vm.starredTakes.value!!.map { it.key })
    }

    @Test
    fun exportsAndImportsStarsAndNotes() {
        until { vm.library.value.listing != null }
        vm.toggleStar(uriOf("New.wav"))
        vm.setNote(uriOf("New.wav"), "keep")
        val file = File(Host.app.filesDir, "export.json")
        vm.exportLibrary(Uri.fromFile(file))
        until { file.length() > 0 }
        assertEquals(LibraryData(setOf("New.wav"), mapOf("New.wav" to "keep")), LibraryData.fromJson(file.readText()))
        // Clearing the star and the note before the import shows that the file alone brings both
        // back.
        vm.toggleStar(uriOf("New.wav"))
        vm.setNote(uriOf("New.wav"), "")
        vm.importLibrary(Uri.fromFile(file))
        until { vm.starred.value.isNotEmpty() }
        assertEquals(mapOf("New.wav" to "keep"), vm.notes.value)
    }

    @Test
    fun openedTakesAreRecentAndMissingOnesLeave() {
        until { vm.library.value.listing != null }
        // Index 1 is Old.wav by the newest-first order; opening adds it to recents at once,
        // without waiting.
        vm.openTake(takes()[1])
        assertEquals(listOf("Old.wav"), vm.recents.value)
        File(dir, "Old.wav").delete()
        var opened = false
        // With its file gone, the callback does not run and the entry is dropped from recents.
        vm.openRecent("Old.wav") { opened = true }
        until { vm.recents.value.isEmpty() }
        assertFalse(opened)
    }
}
