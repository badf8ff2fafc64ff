/*
 * Shows one screen chosen by screenState and wires each screen's actions to RecorderViewModel
 * methods, activity-result launchers or local MutableState holders. Data comes in as State objects
 * read with .value during composition, so a change to any of them recomposes the chosen screen.
 * User actions go back out through model method references or direct writes to screenState,
 * libraryTabState, searchOpenState, settingsTabState, expandedUrisState and showNotesEditor. The
 * player branch needs openTakeState to hold a take; when it is null, control returns to the
 * library. The snackbar host is drawn over whichever screen is showing.
 */
package de.pellato.recorder

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.pellato.recorder.audio.RecordPhase
import de.pellato.recorder.audio.RecorderState
import de.pellato.recorder.audio.TunerState
import de.pellato.recorder.ui.LibraryScreen
import de.pellato.recorder.ui.LibraryTab
import de.pellato.recorder.ui.PlayerScreen
import de.pellato.recorder.ui.RecordScreen
import de.pellato.recorder.ui.SettingsScreen
import de.pellato.recorder.ui.SettingsTab
import de.pellato.recorder.ui.TunerScreen

class MainActivity : AppCompatActivity() {

    // Scaffold body: the selected screen inside the content padding, with the snackbar host
    // centred on top of it.
    @Composable
    private fun ScaffoldContent(
        pickFolderLauncher: ManagedActivityResultLauncher<Uri?, Uri?>,
        onNewSong: () -> Unit,
        model: RecorderViewModel,
        previousScreenState: MutableState<Screen>,
        screenState: MutableState<Screen>,
        choices: List<String>,
        libraryTabState: MutableState<LibraryTab>,
        searchOpenState: MutableState<Boolean>,
        settingsTabState: MutableState<SettingsTab>,
        exportStarsLauncher: ManagedActivityResultLauncher<String, Uri?>,
        importStarsLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
        snackbars: SnackbarHostState,
        recState: State<RecorderState>,
        settingsState: State<Settings>,
        libraryState: State<LibraryState>,
        recordFlagState: State<Boolean>,
        levelTestState: State<LevelTest?>,
        playbackState: State<PlaybackState>,
        selectedUrisState: State<Set<String>>,
        starsState: State<Map<String, String>>,
        searchQueryState: State<String>,
        searchResultsState: State<List<KeyedTake>>,
        expandedUrisState: MutableState<Set<String>>,
        tunerState: State<TunerState>,
        openTakeState: State<OpenTake?>,
        playerFlagState: State<Boolean>,
        playerLoopState: State<Boolean>,
        showNotesEditor: MutableState<Boolean>,
        padding: PaddingValues,
    ) {
        // Every screen gets the same padded modifier, so its content stays inside the scaffold's
        // padding. The outer Box is not padded and fills the whole area, so the snackbar is
        // centred on the full surface.
        val modifier = Modifier.padding(padding)
        Box(Modifier.fillMaxSize()) {
            // Each branch reads state values during composition, so writing screenState from any
            // callback swaps the screen on the next recomposition.
            when (screenState.value) {
                // Most library callbacks are model method references. The expanded-row toggle
                // builds a new set by adding or removing the uri and assigns it, and that
                // assignment is what triggers recomposition. Only the star keys are passed, and a
                // star toggle forwards take.uri rather than the take itself.
                Screen.LIBRARY -> LibraryScreen(
                    libraryState.value,
                    playbackState.value,
                    model::openFolder,
                    model::analyzeTake,
                    model::forgetTake,
                    { model.togglePlayback(it) },
                    { enterPlayer(model, screenState, previousScreenState, it) },
                    model::renameTake,
                    model::deleteTake,
                    ::shareTake,
                    model::seekPlayback,
                    expandedUrisState.value,
                    { uri ->
                        expandedUrisState.value = if (expandedUrisState.value.contains(uri)) expandedUrisState.value - uri
                        else expandedUrisState.value + uri
                    },
                    selectedUrisState.value,
                    model::toggleSelection,
                    { take -> model.toggleStar(take.uri) },
                    starsState.value.keys,
                    choices,
                    model::navigateUp,
                    libraryTabState.value,
                    { libraryTabState.value = it },
                    searchOpenState.value,
                    searchQueryState.value,
                    searchResultsState.value,
                    { searchOpenState.value = true },
                    model::setSearchQuery,
                    {
                        // Closing search also clears the query, so reopening the field does not
                        // show the previous query and its results.
                        searchOpenState.value = false
                        model.setSearchQuery("")
                    },
                    modifier = modifier,
                )
                // The tuner is told whether the recorder phase is anything other than IDLE and
                // whether playback is playing, along with the reference setter and display
                // setting.
                Screen.TUNER -> TunerScreen(
                    tunerState.value,
                    settingsState.value.tunerDisplay,
                    model::setTunerReference,
                    recState.value.phase != RecordPhase.IDLE,
                    playbackState.value.playing,
                    modifier = modifier,
                )
                // The folder picker is launched with null as its input. The current folder name is
                // null when libraryState has no current folder.
                Screen.RECORD -> RecordScreen(
                    recState.value,
                    settingsState.value,
                    libraryState.value.current?.name,
                    { pickFolderLauncher.launch(null) },
                    onNewSong,
                    model::startRecording,
                    model::stopRecording,
                    model::pausePlayback,
                    model::seekPlayback,
                    recordFlagState.value,
                    model::setPlaybackSpeed,
                    model::setPlaybackLoop,
                    model::setBacking,
                    model::rename,
                    model::deleteTake,
                    model::setRecordGain,
                    levelTestState.value,
                    model::clearRecError,
                    model::dismissAutoStop,
                    model::runLevelTest,
                    model::applyLevelRecommendation,
                    model::projectNotesForAnalysis,
                    modifier = modifier,
                )
                Screen.SETTINGS -> SettingsScreen(
                    settingsState.value,
                    settingsTabState.value,
                    { settingsTabState.value = it },
                    libraryState.value.path.firstOrNull()?.name,
                    { pickFolderLauncher.launch(null) },
                    { exportStarsLauncher.launch("titletrack-stars-and-notes.json") },
                    { importStarsLauncher.launch(arrayOf("*/*")) },
                    model::setMeasuredLatency,
                    model::setHops,
                    model::setMode,
                    model::setHandleFlush,
                    model::setTimelineViewport,
                    model::setThemeMode,
                    model::setPalette,
                    model::setChordInNotes,
                    modifier = modifier,
                )
                Screen.PLAYER -> {
                    // The value is read once into a local, so the null check and the PlayerScreen
                    // call see the same take and Kotlin can smart-cast it to non-null.
                    val taken = openTakeState.value
                    if (taken == null) {
                        // Nothing open to play: leave the player.
                        LaunchedEffect(Unit) {
                            // The switch happens in a LaunchedEffect rather than in the composable
                            // body, so the state write runs as an effect after composition. With
                            // the Unit key it runs once while this branch stays composed.
                            screenState.value = Screen.LIBRARY
                        }
                    } else {
                        // The note shown comes from starsState under model.starKey(uri), and it
                        // falls back to an empty string when the take has no entry. Tapping edit
                        // only raises showNotesEditor.
                        PlayerScreen(
                            taken,
                            playbackState.value,
                            playerFlagState.value,
                            model::setAbLoop,
                            model::seekPlayback,
                            model::addMarker,
                            model::updateMarker,
                            model::setOpenTakeLoop,
                            playerLoopState.value,
                            model::playOpenTake,
                            starsState.value[model.starKey(taken.take.uri)] ?: "",
                            { showNotesEditor.value = true },
                            settingsState.value.beatsPerBar,
                            modifier = modifier,
                        )
                    }
                }
            }
            // The host is centred on the full Box with 24 dp of side padding, and each snackbar
            // gets a Dismiss button that calls data.dismiss().
            SnackbarHost(
                hostState = snackbars,
                modifier = Modifier.align(Alignment.Center).padding(horizontal = 24.dp),
                snackbar = { data ->
                    Snackbar(action = { TextButton(onClick = { data.dismiss() }) { Text("Dismiss") } }) {
                        // Only the visuals' message is rendered. Any action label in the visuals
                        // is ignored in favour of the fixed Dismiss button.
                        Text(data.visuals.message)
                    }
                },
            )
        }
    }

}
