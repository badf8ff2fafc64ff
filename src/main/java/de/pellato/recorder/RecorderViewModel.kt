/*
 * Holds the app's screen state as read-only StateFlows over mutable ones, written by this class
 * and the package's collectors, and runs the work behind them. Settings are saved on every edit.
 * Stars, notes and recents are keyed by a take's path under the library root. micJob holds the
 * coroutine that reads the microphone, whether for monitoring, a level test or a take written to a
 * cache PCM file, and a single MediaPlayer plays takes. Listing, search, decoding and editing run
 * in viewModelScope coroutines; most write back only if the state still shows the same folder,
 * destination or take, so late results are dropped.
 */
package de.pellato.recorder

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.ToneGenerator
import android.net.Uri
import android.provider.DocumentsContract
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import de.pellato.recorder.audio.AudioDecoder
import de.pellato.recorder.audio.AudioFormat
import de.pellato.recorder.audio.Gain
import de.pellato.recorder.audio.MicInput
import de.pellato.recorder.audio.NormalizeMode
import de.pellato.recorder.audio.PeakBuckets
import de.pellato.recorder.audio.PcmSink
import de.pellato.recorder.audio.RecordPhase
import de.pellato.recorder.audio.RecorderState
import de.pellato.recorder.audio.TunerEngine
import de.pellato.recorder.audio.TunerState
import de.pellato.recorder.storage.Folder
import de.pellato.recorder.storage.LibraryData
import de.pellato.recorder.storage.Normalized
import de.pellato.recorder.storage.Notes
import de.pellato.recorder.storage.Recents
import de.pellato.recorder.storage.RecordingStore
import de.pellato.recorder.storage.Stars
import de.pellato.recorder.storage.StorageException
import de.pellato.recorder.storage.StorageFailure
import de.pellato.recorder.storage.Take
import de.pellato.recorder.storage.rename
import de.pellato.recorder.storage.trim
import de.pellato.recorder.storage.writeTakeResult
import de.pellato.recorder.deleteDocument as deleteDocumentNow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

/** Max input gain, in dB. */
const val MAX_INPUT_GAIN_DB = 24

/** The app's state and work: settings, recorder, library, player and tuner. */
class RecorderViewModel(application: Application) : AndroidViewModel(application) {
    private val app = application
    private val settingsStore = Settings.Store(application)
    internal val store = RecordingStore(application)
    internal val resolver get() = store.resolver
    internal val stars = Stars(application)
    internal val noteStore = Notes(application)
    internal val recentStore = Recents(application)
    private val tunerEngine = TunerEngine(application, viewModelScope)

    /**
     * Loaded once at construction; change() writes every later edit back to the same store.
     */
    private val _settings = MutableStateFlow(settingsStore.load())
    val settings: StateFlow<Settings> = _settings
    internal val _recorder = MutableStateFlow(RecorderState())
    val recorder: StateFlow<RecorderState> = _recorder
    private val _library = MutableStateFlow(LibraryState())
    val library: StateFlow<LibraryState> = _library
    /**
     * Non-null only while a level test runs; the collector started in init updates it from each
     * recorder state, and update on null leaves it null.
     */
    internal val _levelTest = MutableStateFlow<LevelTest?>(null)
    val levelTest: StateFlow<LevelTest?> = _levelTest
    internal val _playback = MutableStateFlow(PlaybackState())
    val playback: StateFlow<PlaybackState> = _playback
    /**
     * Holds the open take with its waveform peaks, which stay null until loadPeaks finishes, and a
     * loading flag.
     */
    internal val _openTake = MutableStateFlow<OpenTake?>(null)
    val openTake: StateFlow<OpenTake?> = _openTake
    /**
     * Each change goes through stars, whose returned set is assigned here, so the flow and the
     * store match.
     */
    internal val _starred = MutableStateFlow(stars.all())
    val starred: StateFlow<Set<String>> = _starred
    internal val _notes = MutableStateFlow(noteStore.all())
    val notes: StateFlow<Map<String, String>> = _notes
    internal val _recents = MutableStateFlow(recentStore.all())
    val recents: StateFlow<List<String>> = _recents
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery
    internal val _searchResults = MutableStateFlow<List<KeyedTake>>(emptyList())
    val searchResults: StateFlow<List<KeyedTake>> = _searchResults
    /**
     * Null means the starred list is not loaded: toggleStar reloads it only when non-null, and
     * setFolder resets it because its keys belong to the old root.
     */
    internal val _starredTakes = MutableStateFlow<List<StarredTake>?>(null)
    val starredTakes: StateFlow<List<StarredTake>?> = _starredTakes
    private val _movePicker = MutableStateFlow<MovePicker?>(null)
    val movePicker: StateFlow<MovePicker?> = _movePicker
    val tuner: StateFlow<TunerState> = tunerEngine.state
    internal val _message = MutableStateFlow<Message?>(null)
    val message: StateFlow<Message?> = _message
    private val _justSaved = MutableStateFlow<Take?>(null)
    val justSaved: StateFlow<Take?> = _justSaved

    /**
     * The coroutine that currently reads the microphone; startRecording, monitor and
     * stopMonitoring replace or cancel it.
     */
    private var micJob: Job? = null
    private var searchJob: Job? = null
    /**
     * The player of the take in playback, or null once stopped; togglePlayback and tick do nothing
     * without it.
     */
    private var player: MediaPlayer? = null
    /**
     * Same path on every read; the raw take stays here after finishRecording so saveTake can read
     * it, and restart, discard and a successful save delete it.
     */
    private val pcmFile get() = File(app.cacheDir, "take.pcm")

    init {
        viewModelScope.launch { loadRoot() }
        // Maps each state to its flag, lets only changes through, then keeps only true, so the
        // warning is set once each time the flag turns true: flags true, true, false, true give
        // two warnings.
        viewModelScope.launch { ClickTimingFilteredFlow(ClickTimingMappedFlow(_recorder).distinctUntilChanged()).collect(ClickTimingWarningCollector(this@RecorderViewModel)) }
        // Runs on every recorder state; with no level test running, the update leaves null
        // unchanged.
        viewModelScope.launch { _recorder.collect(LevelTestCollector(this@RecorderViewModel)) }
    }

    /**
     * Read from the system on each access, so a permission granted later shows at once.
     */
    val hasMicPermission: Boolean
        get() = ContextCompat.checkSelfPermission(app, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

    // ---- settings

    private fun change(edit: (Settings) -> Settings) {
        // The edit is applied atomically to the flow and the resulting value is then saved, so
        // every setter persists right away.
        _settings.update(edit)
        settingsStore.save(_settings.value)
    }

    fun setThemeMode(mode: ThemeMode) = change { it.copy(themeMode = mode) }
    fun setKeepScreenOn(on: Boolean) = change { it.copy(keepScreenOn = on) }
    fun setPromptForFilename(on: Boolean) = change { it.copy(promptForFilename = on) }
    fun setSaveAsFlac(on: Boolean) = change { it.copy(saveAsFlac = on) }
    /**
     * The order of the listing depends on this flag, so the current folder is loaded again to
     * re-sort it.
     */
    fun setStarredFirst(on: Boolean) { change { it.copy(starredFirst = on) }; refresh() }
    fun setListenBeforeRecording(on: Boolean) = change { it.copy(listenBeforeRecording = on) }
    fun setTunerDisplay(display: TunerDisplay) = change { it.copy(tunerDisplay = display) }
    /**
     * beatMs is 60000 / bpm, so bpm must stay positive; 400 becomes 300 and 5 becomes 20.
     */
    fun setBpm(bpm: Int) = change { it.copy(bpm = bpm.coerceIn(MIN_BPM, MAX_BPM)) }
    /**
     * Zero bars means no count-in; a bar has at least one beat, so beats never drop to zero
     * through this setter.
     */
    fun setCountInBars(bars: Int) = change { it.copy(countInBars = bars.coerceAtLeast(0)) }
    fun setBeatsPerBar(beats: Int) = change { it.copy(beatsPerBar = beats.coerceAtLeast(1)) }
    fun setVisualMetronome(on: Boolean) = change { it.copy(visualMetronome = on) }
    fun setAudioMetronome(on: Boolean) = change { it.copy(audioMetronome = on) }

    private var previewJob: Job? = null

    /** Clicks at the set tempo while [on], so the tempo can be heard before recording. */
    fun setTempoPreview(on: Boolean) {
        // The old loop is cancelled first, so turning the preview on twice runs only one click
        // loop.
        previewJob?.cancel()
        if (on) previewJob = viewModelScope.launch {
            // bpm is read on each beat, so a tempo change takes effect on the next click; at 90
            // bpm the gap is 60000 / 90 = 666 ms after integer division.
            while (isActive) { click(); delay(60_000L / _settings.value.bpm) }
        }
    }

    // ---- library folder

    /** Takes the folder the user picked as the library and remembers it. */
    fun setFolder(tree: Uri) {
        // A failure to keep the permission is ignored; the folder is stored either way.
        runCatching {
            app.contentResolver.takePersistableUriPermission(
                tree, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
            )
        }
        change { it.copy(folder = tree.toString()) }
        _starredTakes.value = null
        viewModelScope.launch { loadRoot() }
    }

    private suspend fun loadRoot() {
        val tree = _settings.value.folder?.let(Uri::parse)
        // store.root runs on the IO dispatcher; a null result marks the chosen folder as
        // unreachable.
        val root = tree?.let { withContext(Dispatchers.IO) { store.root(it) } }
        // The path starts at the root alone. rootWasSet tells a folder never chosen from one
        // chosen but now missing.
        _library.value = LibraryState(
            path = listOfNotNull(root), rootMissing = root == null, rootWasSet = tree != null,
        )
        if (root != null) refresh()
    }

    /** The root of the library, once one is chosen and reachable. */
    private val root: Folder? get() = _library.value.path.firstOrNull()

    /** Reloads the folder on show. */
    fun refresh() {
        // With no current folder there is nothing to list, and loading is not set.
        val folder = _library.value.current ?: return
        _library.update { it.copy(loading = true) }
        viewModelScope.launch {
            val listing = store.list(folder.uri)
            val stars = _starred.value
            val sorted = if (_settings.value.starredFirst) {
                // Starred takes come first, and takes with the same star status are ordered newest
                // modified first.
                listing.copy(takes = listing.takes.sortedWith(ThenByModifiedComparator(StarredComparator(stars, this@RecorderViewModel))))
            } else listing
            // The result is applied only if the user is still in the same folder; otherwise it is
            // dropped, and the newer refresh clears loading.
            _library.update { if (it.current == folder) it.copy(listing = sorted, loading = false) else it }
        }
    }

    fun openFolder(folder: Folder) {
        // The old listing is cleared so it never shows under the new path.
        _library.update { it.copy(path = it.path + folder, listing = null) }
        refresh()
    }

    /** Goes to the folder at [index] of the path (0 is the root). */
    fun goTo(index: Int) {
        // Keeps entries 0 to index: with path [root, A, B], goTo(1) leaves [root, A].
        _library.update { it.copy(path = it.path.take(index + 1), listing = null) }
        refresh()
    }

    fun createFolder(name: String) {
        val folder = _library.value.current ?: return
        viewModelScope.launch {
            // A null result means the folder was not made; the listing is refreshed either way.
            if (store.createFolder(folder.uri, name) == null) _message.value = Message.Text(R.string.msg_folder_not_created)
            refresh()
        }
    }

    fun renameDocument(uri: Uri, name: String) {
        viewModelScope.launch { renameNow(uri, name) }
    }

    private suspend fun renameNow(uri: Uri, name: String): Uri? {
        // The key is taken from the old uri before the rename, since the new uri gives the new
        // key.
        val oldKey = starKey(uri)
        val renamed = store.rename(uri, name)
        if (renamed == null) {
            _message.value = Message.Text(R.string.msg_not_renamed)
        } else {
            val newKey = starKey(renamed)
            // Stars, notes and recents move to the new key only when both keys exist and differ,
            // so the take keeps its entries.
            if (oldKey != null && newKey != null && oldKey != newKey) {
                _starred.value = stars.rename(oldKey, newKey)
                _notes.value = noteStore.rename(oldKey, newKey)
                _recents.value = recentStore.rename(oldKey, newKey)
            }
            // The playing uri no longer names the take, so playback is stopped.
            if (_playback.value.uri == uri) stopPlayback()
        }
        // Runs on failure too. The caller gets the new uri, or null when the rename failed.
        refresh()
        return renamed
    }

    fun deleteDocument(uri: Uri) {
        // Calls the package-level deleteDocument, imported under another name so this call does
        // not resolve to this method.
        viewModelScope.launch { deleteDocumentNow(uri) }
    }

    /** The take's path under the library folder, which keys its star, note and recent entry. */
    fun starKey(uri: Uri): String? = Stars.keyFor(root?.uri, uri)

    fun toggleStar(uri: Uri) {
        val key = starKey(uri) ?: return
        _starred.value = stars.toggle(key)
        // The starred list, when shown, is reloaded so it reflects the change.
        if (_starredTakes.value != null) loadStarred()
    }

    fun setNote(uri: Uri, note: String) {
        val key = starKey(uri) ?: return
        _notes.value = noteStore.set(key, note)
    }

    /** Loads every starred take under the library folder, newest first. */
    fun loadStarred() {
        val folder = root ?: return
        viewModelScope.launch {
            val keys = _starred.value
            // Searches the whole library from the root, not just the current folder; the key set
            // is read once when the coroutine starts, and takes without a key are dropped.
            _starredTakes.value = store.search(folder.uri) { it in keys }
                .mapNotNull { take -> starKey(take.uri)?.let { StarredTake(take, it) } }
                .sortedWith(RecorderViewModelLoadStarredComparator())
        }
    }

    fun setSearchQuery(text: String) {
        _searchQuery.value = text
        // Cancelling the previous search means only the latest query writes results.
        searchJob?.cancel()
        val query = TakeQuery.of(text)
        val folder = _library.value.current
        // A query TakeQuery.of rejects, or no current folder, clears the results; the typed text
        // is kept anyway.
        if (query == null || folder == null) {
            _searchResults.value = emptyList()
            return
        }
        searchJob = viewModelScope.launch { runSearch(true, folder, query) }
    }

    fun exportLibrary(dest: Uri) {
        viewModelScope.launch {
            // Only stars and notes go into the export; recents stay on the device.
            val ok = exportLibraryOk(dest, LibraryData(_starred.value, _notes.value).toJson())
            _message.value = Message.Text(if (ok) R.string.msg_library_exported else R.string.msg_library_not_exported)
        }
    }

    fun importLibrary(src: Uri) {
        viewModelScope.launch {
            val data = importLibraryData(src)
            _message.value = if (data == null) {
                Message.Text(R.string.msg_library_not_imported)
            } else {
                val before = _starred.value to _notes.value
                _starred.value = stars.addAll(data.stars)
                // Imported stars are added; notes fill only keys with no note yet, so existing
                // notes are kept.
                _notes.value = noteStore.fillMissing(data.notes)
                // Comparing the pairs from before and after tells whether the import added
                // anything.
                Message.Text(if (before == (_starred.value to _notes.value)) R.string.msg_library_nothing_new else R.string.msg_library_imported)
            }
        }
    }

    // ---- move picker

    fun startMove(uris: List<Uri>) {
        val folder = root ?: return
        if (uris.isEmpty()) return
        // The picker starts at the library root, whatever folder the library shows.
        _movePicker.value = MovePicker(uris, listOf(folder))
        loadMoveFolders()
    }

    fun openMoveFolder(folder: Folder) {
        // With no picker open the update leaves null; loading is set until the new destination's
        // folders arrive.
        _movePicker.update { it?.copy(path = it.path + folder, loading = true) }
        loadMoveFolders()
    }

    fun moveGoUp() {
        // At the top level the path stays as it is, but the folders are loaded again anyway.
        _movePicker.update { if (it == null || !it.canGoUp) it else it.copy(path = it.path.dropLast(1), loading = true) }
        loadMoveFolders()
    }

    fun cancelMove() {
        _movePicker.value = null
    }

    /** Moves the picked takes into the folder the picker shows. */
    fun confirmMove() {
        val picker = _movePicker.value ?: return
        // The picker is closed before the move starts, and the move works from the snapshot taken
        // above.
        _movePicker.value = null
        viewModelScope.launch { confirmMove(picker, picker.destination) }
    }

    private fun loadMoveFolders() {
        val picker = _movePicker.value ?: return
        viewModelScope.launch {
            val folders = store.list(picker.destination.uri).folders
            // Folders are applied only if the picker still shows the same destination, so a quick
            // navigation drops stale results.
            _movePicker.update { if (it?.destination == picker.destination) it.copy(folders = folders, loading = false) else it }
        }
    }

    // ---- recorder

    /** The name a new take gets unless the user types another. */
    fun defaultTakeName(): String = SimpleDateFormat("'Take' yyyy-MM-dd HH-mm-ss", Locale.ROOT).format(Date())

    /** Counts in with a click a beat, then records from the microphone until [finishRecording]. */
    fun startRecording() {
        if (_library.value.current == null) {
            _message.value = Message.Text(R.string.msg_choose_record_folder_first)
            return
        }
        // The monitoring job is kept so the take can wait for it to release the microphone.
        val monitoring = micJob
        stopMonitoring()
        // One settings snapshot drives the whole take, so edits made during recording do not
        // change it.
        val s = _settings.value
        micJob = viewModelScope.launch(Dispatchers.Default) {
            // The microphone is opened again once the monitoring read has let go of it.
            monitoring?.join()
            // For example, 2 bars of 4 beats give 8 beats; at 120 bpm beatMs is 500, so the
            // count-in lasts 4000 ms.
            val beats = s.countInBars * s.beatsPerBar
            val beatMs = 60_000L / s.bpm
            _recorder.value = RecorderState(
                phase = if (beats > 0) RecordPhase.COUNT_IN else RecordPhase.RECORDING,
                clickTimingUnknown = s.audioMetronome && !clickTimingKnown(),
            )
            for (beat in beats downTo 1) {
                click()
                val end = System.currentTimeMillis() + beatMs
                while (System.currentTimeMillis() < end) {
                    // The remaining time is the whole beats still to come plus what is left of
                    // this one: at the start of beat 8 of 8 at 500 ms, 3500 + 500 = 4000.
                    _recorder.update { it.copy(countInBeatsLeft = beat, countInRemainingMs = (beat - 1) * beatMs + end - System.currentTimeMillis()) }
                    delay(10)
                }
            }
            _recorder.update { it.copy(phase = RecordPhase.RECORDING, countInBeatsLeft = 0, countInRemainingMs = 0) }
            // With the audio metronome on, the click goes on through the take; cancelling the take stops it.
            val clicks = if (s.audioMetronome) launch { while (isActive) { click(); delay(beatMs) } } else null
            listen(pcmFile, s)
            clicks?.cancel()
        }
    }

    /** Stops recording; the take waits to be saved or discarded. */
    fun finishRecording() {
        micJob?.cancel()
        micJob = null
        // An idle state stays idle; otherwise the take is paused with its PCM file kept for
        // saving.
        _recorder.update { if (it.phase == RecordPhase.IDLE) it else it.copy(phase = RecordPhase.PAUSED, level = 0f) }
    }

    fun restartRecording() {
        micJob?.cancel()
        // The old take is deleted before a fresh count-in starts.
        pcmFile.delete()
        startRecording()
    }

    fun discardTake() {
        micJob?.cancel()
        pcmFile.delete()
        _recorder.value = RecorderState()
    }

    /** Writes the take as [name] into the library folder shown, as FLAC or WAV after the settings. */
    fun saveTake(name: String) {
        val folder = _library.value.current ?: return
        val s = _settings.value
        val format = if (s.saveAsFlac) AudioFormat.FLAC else AudioFormat.WAV
        viewModelScope.launch {
            val pcm = pcmFile
            // A blank or whitespace name falls back to the timestamp name.
            val result = store.writeTakeResult(format, name.trim().ifEmpty { defaultTakeName() }, folder.uri) { out ->
                store.writeCut(out, format, MIC_RATE, 1, 16, pcm.length(), s.bpm.toFloat(), name, s.inputGainDb) { raw ->
                    pcm.inputStream().use { it.copyTo(raw) }
                }
            }
            // On success the raw PCM is removed, the recorder is reset, and the take is recorded
            // as last saved. On failure the PCM file stays, so the save can be tried again.
            result.onSuccess { take ->
                pcm.delete()
                _recorder.value = RecorderState()
                starKey(take.uri)?.let(recentStore::saved)
                _justSaved.value = take
                refresh()
            }.onFailure { _message.value = Message.of(it, R.string.msg_not_saved) }
        }
    }

    fun clearJustSaved() {
        _justSaved.value = null
    }

    fun startLevelTest() {
        // The test starts from the saved gain, and listen prefers the test's gain over the
        // settings while the test runs.
        _levelTest.value = LevelTest(_settings.value.inputGainDb)
        monitor()
    }

    fun restartLevelTest() {
        // Only the readings are reset; the microphone keeps running.
        _levelTest.update { it?.copy(peak = 0f, heard = 0f) }
    }

    /** Takes the gain the level test suggests. */
    fun acceptLevelTest() {
        // A suggestion outside 0..24 dB is clamped; with no suggestion nothing is saved, and the
        // test stops either way.
        _levelTest.value?.suggestedGainDb?.let { gain -> change { it.copy(inputGainDb = gain.coerceIn(0, MAX_INPUT_GAIN_DB)) } }
        stopLevelTest()
    }

    fun stopLevelTest() {
        _levelTest.value = null
        stopMonitoring()
    }

    /** Stops listening to the microphone unless a take is being recorded. */
    fun stopMonitoring() {
        // Only an idle recorder is stopped, so calling this during count-in or recording leaves
        // the take running.
        if (_recorder.value.phase == RecordPhase.IDLE) {
            micJob?.cancel()
            micJob = null
            _recorder.update { it.copy(level = 0f) }
        }
    }

    /** Listens to the microphone, so that the level shows before recording. */
    internal fun monitor() {
        micJob?.cancel()
        // Replaces any running mic job; with no file given, listen reports only the level.
        micJob = viewModelScope.launch(Dispatchers.Default) { listen(null, _settings.value) }
    }

    /** Reads the microphone at the set gain, into [into] when given, and reports the level. */
    private suspend fun listen(into: File?, s: Settings) {
        val input = MicInput.open(app, MIC_BLOCK, 8)
        // When the microphone can't be opened, the phase drops to idle and the error is shown.
        if (input == null) {
            _recorder.update { it.copy(phase = RecordPhase.IDLE, error = app.getString(R.string.msg_mic_denied)) }
            return
        }
        // A running level test's gain takes precedence over the saved input gain.
        val gain = Gain.factor(_levelTest.value?.gainDb ?: s.inputGainDb)
        val out = into?.outputStream()?.buffered()
        try {
            input.startRecording()
            val block = ShortArray(MIC_BLOCK)
            val bytes = ByteArray(MIC_BLOCK * 2)
            var frames = into?.let { it.length() / 2 } ?: 0L
            // currentCoroutineContext is used because this suspend function has no scope receiver;
            // cancelling micJob ends the loop.
            while (kotlinx.coroutines.currentCoroutineContext().isActive) {
                val n = input.read(block, gain)
                // A read of zero or fewer samples ends the take.
                if (n <= 0) break
                var peak = 0
                for (i in 0 until n) {
                    peak = max(peak, abs(block[i].toInt()))
                    // Each sample is written little-endian, low byte first: -2 (0xFFFE) becomes FE
                    // then FF.
                    bytes[2 * i] = block[i].toByte()
                    bytes[2 * i + 1] = (block[i].toInt() shr 8).toByte()
                }
                out?.write(bytes, 0, 2 * n)
                frames += n
                // Samples are mono, so one sample is one frame; abs(-32768) is 32768, so level
                // lies in 0..1, and a peak of 16384 gives 0.5.
                val level = peak / 32768f
                // Elapsed time counts only while writing a take: 44100 frames give 1000 ms.
                _recorder.update { if (out != null) it.copy(level = level, elapsedMs = frames * 1000 / MIC_RATE) else it.copy(level = level) }
            }
        } finally {
            // Runs on cancellation too, so the buffered output is flushed and closed when
            // finishRecording cancels the job.
            out?.close()
            input.close()
        }
    }

    /**
     * Null if the tone generator can't be created; then click does nothing.
     */
    private val tone by lazy { runCatching { ToneGenerator(AudioManager.STREAM_MUSIC, 80) }.getOrNull() }

    private fun click() {
        tone?.startTone(ToneGenerator.TONE_PROP_BEEP, 30)
    }

    /** Whether the device reports its output latency, so a click can be placed in time. */
    private fun clickTimingKnown(): Boolean =
        (app.getSystemService(android.content.Context.AUDIO_SERVICE) as AudioManager)
            .getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER) != null

    // ---- player

    fun togglePlayback() {
        val p = _playback.value
        val mp = player ?: return
        // Resuming restarts tick, since its loop ends whenever playback is paused.
        if (p.playing) { mp.pause(); _playback.update { it.copy(playing = false) } }
        else { mp.start(); _playback.update { it.copy(playing = true) }; tick() }
    }

    /** Plays [take] from [startMs], or pauses or resumes it when it is the one that plays. */
    fun togglePlayback(take: Take, startMs: Long) {
        // The same take with a live player is paused or resumed; any other take starts fresh from
        // startMs.
        if (_playback.value.uri == take.uri && player != null) togglePlayback() else play(take, startMs)
    }

    fun restartPlayback(take: Take) = play(take, 0)

    /** Plays or pauses the take open in the player. */
    fun toggleCurrent() {
        _openTake.value?.take?.let { togglePlayback(it, 0) }
    }

    fun seekTo(ms: Long) {
        // The position is set at once so the display does not wait for the next tick.
        player?.seekTo(ms.toInt())
        _playback.update { it.copy(positionMs = ms) }
    }

    fun toggleLoop() {
        // The loop flag changes even with no player, and play applies it to the next take.
        val loop = !_playback.value.loop
        player?.isLooping = loop
        _playback.update { it.copy(loop = loop) }
        _message.value = Message.Text(if (loop) R.string.msg_looping else R.string.msg_loop_off)
    }

    fun stopPlayback() {
        player?.release()
        player = null
        // Everything but the loop setting is reset.
        _playback.update { PlaybackState(loop = it.loop) }
    }

    private fun play(take: Take, fromMs: Long) {
        stopPlayback()
        val mp = MediaPlayer()
        // A player that failed to start is released, never kept.
        if (!startPlayback(mp, app, take, fromMs)) {
            mp.release()
            _message.value = Message.Text(R.string.msg_not_played)
            return
        }
        mp.isLooping = _playback.value.loop
        // The identity check ignores a released older player, and a looping player never reports
        // the take as finished.
        mp.setOnCompletionListener { if (player === it && !it.isLooping) _playback.update { p -> p.copy(playing = false, positionMs = 0) } }
        player = mp
        starKey(take.uri)?.let { _recents.value = recentStore.touch(it) }
        // Falls back to the take's stored duration when the player reports no positive duration.
        _playback.value = PlaybackState(take, true, fromMs, mp.duration.toLong().takeIf { it > 0 } ?: take.durationMs, mp.isLooping)
        tick()
    }

    private fun tick() {
        viewModelScope.launch {
            while (true) {
                val mp = player ?: break
                if (!_playback.value.playing) break
                // Polls the position every 100 ms until the player is gone or paused.
                _playback.update { it.copy(positionMs = mp.currentPosition.toLong()) }
                delay(100)
            }
        }
    }

    // ---- open take

    /** Opens [take] in the player and decodes its waveform. */
    fun openTake(take: Take) {
        // Peaks start null with loading set, until the background decode fills them in.
        _openTake.value = OpenTake(take, null, true)
        starKey(take.uri)?.let { _recents.value = recentStore.touch(it) }
        viewModelScope.launch { loadPeaks(take) }
    }

    fun closeTake() {
        _openTake.value = null
    }

    /** Opens the recent take [key]; [onOpened] runs when it still exists. */
    fun openRecent(key: String, onOpened: () -> Unit) {
        val folder = root ?: return
        viewModelScope.launch {
            // Searches the whole library for the key; a take that is gone is removed from recents.
            val take = store.search(folder.uri) { it == key }.firstOrNull()
            if (take == null) {
                _recents.value = recentStore.remove(key)
                _message.value = Message.Text(R.string.msg_take_gone)
            } else {
                openTake(take)
                onOpened()
            }
        }
    }

    /** Opens the last saved take; otherwise tells [onMissing] whether the folder holds takes. */
    fun openLastTake(onOpened: () -> Unit, onMissing: (Boolean) -> Unit) {
        val folder = root
        viewModelScope.launch {
            val key = recentStore.lastSaved()
            // No root or no saved key counts as missing.
            val take = if (folder == null || key == null) null else store.search(folder.uri) { it == key }.firstOrNull()
            if (take != null) {
                openTake(take)
                onOpened()
            } else {
                // Searching with a predicate that accepts every key tells the caller whether the
                // library holds any take at all, so an empty library differs from a missing last
                // take.
                onMissing(folder != null && store.search(folder.uri) { true }.isNotEmpty())
            }
        }
    }

    fun renameOpenTake(name: String) {
        val open = _openTake.value ?: return
        viewModelScope.launch {
            // A failed rename stops here; on success, the open take gets the renamed metadata and
            // keeps its peaks.
            val renamed = renameNow(open.take.uri, name) ?: return@launch
            store.take(renamed)?.let { _openTake.value = open.copy(take = it) }
        }
    }

    /** Keeps the part from [startFrac] to [endFrac] of the open take, over it or as a copy. */
    fun trimOpenTake(startFrac: Float, endFrac: Float, asCopy: Boolean, copyAs: AudioFormat) {
        val open = _openTake.value ?: return
        // A copy needs a current folder; without one nothing happens. Trimming over the take needs
        // none.
        val copyInto = if (asCopy) _library.value.current?.uri ?: return else null
        viewModelScope.launch {
            // Writing over the take that is playing would change it under the player, so playback
            // stops first.
            if (!asCopy && _playback.value.uri == open.take.uri) stopPlayback()
            store.trim(open.take, startFrac, endFrac, copyInto, copyAs)
                .onSuccess { take ->
                    _message.value = Message.Text(R.string.msg_trimmed, listOf(take.name))
                    openTake(take)
                    refresh()
                }
                .onFailure { _message.value = Message.of(it, R.string.msg_not_trimmed) }
        }
    }

    /** Raises the open take to full peak or a common loudness, as a copy or over it. */
    fun normalizeOpenTake(mode: NormalizeMode, writeCopy: Boolean, copyAs: AudioFormat) {
        val open = _openTake.value ?: return
        // As in trimming: a copy needs a current folder, and an overwrite stops playback of the
        // same take.
        val copyInto = if (writeCopy) _library.value.current?.uri ?: return else null
        viewModelScope.launch {
            if (!writeCopy && _playback.value.uri == open.take.uri) stopPlayback()
            normalize(open.take, mode, copyInto, copyAs)
                .onSuccess { done ->
                    _message.value = Message.Text(R.string.msg_normalised, listOf(done.take.name))
                    openTake(done.take)
                    refresh()
                }
                .onFailure { _message.value = Message.of(it, R.string.msg_not_normalised) }
        }
    }

    private suspend fun normalize(take: Take, mode: NormalizeMode, copyInto: Uri?, format: AudioFormat): Result<Normalized> =
        withContext(Dispatchers.IO) {
            // Only a WAV take can be normalised over itself; others are written as a copy.
            if (copyInto == null && store.readHeader(take.uri, take.sizeBytes) == null) {
                return@withContext Result.failure(StorageException(StorageFailure.NORMALISE_WAV_ONLY))
            }
            // A fixed cache path, deleted in finally on success and failure alike.
            val tmp = File(app.cacheDir, "normalize.pcm")
            try {
                val measure = tmp.outputStream().buffered().use { out ->
                    RecordingStore.MeasuringPcmWriter(out).also {
                        // The writer measures the sample rate and channels while the decoded
                        // 16-bit PCM is written to the file.
                        if (!AudioDecoder.decode(app, take.uri, it)) throw StorageException(StorageFailure.NO_DECODER)
                    }
                }
                // The whole decoded file is read into memory as little-endian 16-bit samples, with
                // channels interleaved.
                val samples = java.nio.ByteBuffer.wrap(tmp.readBytes()).order(java.nio.ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                var peak = 0
                var sum = 0.0
                for (i in 0 until samples.limit()) samples.get(i).toInt().let { peak = max(peak, abs(it)); sum += it.toDouble() * it }
                // Silence would give log10(0), so it fails first.
                if (peak == 0) throw StorageException(StorageFailure.DECODED_TO_SILENCE)
                val level = when (mode) {
                    NormalizeMode.PEAK -> peak / 32768.0
                    // Loudness is RMS in full scale over the target: an RMS of 2000 is 0.061,
                    // which divided by 10^(-18/20) = 0.126 gives 0.485.
                    NormalizeMode.LOUDNESS -> sqrt(sum / samples.limit()) / 32768.0 / 10.0.pow(LOUDNESS_TARGET_DB / 20)
                }
                // The gain lifts the level to 1: 0.485 gives about 6.3 dB, which is a factor of
                // about 2.06. A level above 1 gives negative gain, so the take gets quieter.
                val gainDb = (-20 * log10(level)).toFloat()
                val factor = 10f.pow(gainDb / 20)
                val scaled = ByteArray(samples.limit() * 2)
                for (i in 0 until samples.limit()) {
                    // Scaled samples are rounded and clamped to 16 bits, so loudness mode can clip
                    // peaks: 20000 × 2.06 becomes 32767.
                    val v = (samples.get(i) * factor).roundToInt().coerceIn(-32768, 32767)
                    scaled[2 * i] = v.toByte(); scaled[2 * i + 1] = (v shr 8).toByte()
                }
                // Overwriting keeps WAV; only a copy takes the chosen format.
                val target = if (copyInto == null) AudioFormat.WAV else format
                store.writeTrimmed(take, copyInto, target) { sink ->
                    store.writeCut(sink, target, measure.sampleRate, measure.channels, 16, scaled.size.toLong(), take.bpm,
                        take.name.substringBeforeLast('.'), store.recordedGain(take.uri)) { it.write(scaled) }
                }.map { Normalized(it, gainDb) }
            } catch (e: Exception) {
                // Any failure, including a missing decoder or silence, becomes a failed result,
                // not a crash.
                Result.failure(e)
            } finally {
                tmp.delete()
            }
        }

    private suspend fun loadPeaks(take: Take) {
        val peaks = withContext(Dispatchers.IO) {
            if (!canDecodeTake(app, take)) return@withContext null
            var buckets: PeakBuckets? = null
            val sink = object : PcmSink {
                override fun onStart(sampleRate: Int, channels: Int, totalFrames: Long) {
                    // When the decoder gives no frame count, it is estimated from the duration:
                    // 3000 ms at 48000 Hz is 144000 frames, and at least 1.
                    val frames = if (totalFrames > 0) totalFrames else take.durationMs * sampleRate / 1000
                    buckets = PeakBuckets(PEAK_BUCKETS, frames.coerceAtLeast(1))
                }
                override fun onPcm16(pcm: ByteArray, count: Int, channels: Int) { buckets?.addPcm16(pcm, count, channels) }
                override fun onPcmFloat(pcm: FloatArray, count: Int, channels: Int) { buckets?.addPcmFloat(pcm, count, channels) }
                // Once the buckets are full, the sink asks for no more PCM.
                override val wantsMore get() = buckets?.full != true
            }
            if (AudioDecoder.decode(app, take.uri, sink)) buckets?.finish() else null
        }
        // Applied only if the same take is still open; loading ends even when the peaks are null.
        _openTake.update { if (it?.take?.uri == take.uri) it.copy(peaks = peaks, loading = false) else it }
    }

    // ---- tuner

    fun startTuner() = tunerEngine.start()

    fun stopTuner() = tunerEngine.stop()

    fun clearMessage() {
        _message.value = null
    }

    override fun onCleared() {
        // Releases the player and the tone generator when the view model is cleared.
        player?.release()
        tone?.release()
    }

    private companion object {
        /**
         * The microphone's sample rate, used both for elapsed time and as the rate written into
         * saved takes.
         */
        const val MIC_RATE = 44100
        /**
         * Samples per microphone read; the byte buffer holds twice this count.
         */
        const val MIC_BLOCK = 1024
        const val MIN_BPM = 20
        const val MAX_BPM = 300
        /**
         * The number of buckets a take's waveform is reduced to.
         */
        const val PEAK_BUCKETS = 400
        /**
         * The RMS level, in dB of full scale, that loudness normalising aims for.
         */
        const val LOUDNESS_TARGET_DB = -18.0
    }
}
