/*
 * Sets up a Compose activity that reads theme settings from a view model, matches the system bar
 * icon contrast to the app theme, and passes an optional launch shortcut to the root composable.
 * The shortcut lives in Compose state, so clearing it through the consume callback recomposes the
 * UI.
 */
package de.pellato.recorder

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.rememberDrawerState
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import de.pellato.recorder.ui.MoveDialog
import de.pellato.recorder.ui.formatDuration
import de.pellato.recorder.ui.NameDialog
import de.pellato.recorder.ui.QuickHelpDialog
import de.pellato.recorder.ui.ComposableSingletonsAboutScreen
import de.pellato.recorder.ui.ComposableSingletonsCommon
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.pellato.recorder.ui.TitleTrackTheme
import de.pellato.recorder.ui.isDark
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.DrawerState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.MutableState
import de.pellato.recorder.storage.Take
import de.pellato.recorder.ui.LibraryTab
import de.pellato.recorder.ui.SettingsTab
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlin.text.substringAfterLast
import kotlin.text.substringBeforeLast
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.LightMode
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import de.pellato.recorder.ui.PlayerOverflowAction
import de.pellato.recorder.ui.brandFill
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import de.pellato.recorder.ui.CompactTab
import de.pellato.recorder.ui.CompactTabBar
import de.pellato.recorder.ui.MiniPlayer
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import de.pellato.recorder.audio.RecordPhase
import de.pellato.recorder.audio.RecorderState
import de.pellato.recorder.audio.TunerState
import de.pellato.recorder.ui.LibraryScreen
import de.pellato.recorder.ui.PlayerScreen
import de.pellato.recorder.ui.RecordScreen
import de.pellato.recorder.ui.SettingsScreen
import de.pellato.recorder.ui.TunerScreen
import android.webkit.MimeTypeMap
import androidx.compose.material3.AlertDialog
import de.pellato.recorder.audio.AudioFormat

class MainActivity : AppCompatActivity() {

    /** Shortcut that launched the activity, if any. */
    val shortcut = mutableStateOf<Shortcut?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        Shortcut.publish(this)
        // The shortcut is read from the intent only on a fresh start, so a recreated activity,
        // such as after rotation, does not apply the same launch intent again.
        if (savedInstanceState == null) {
            shortcut.value = Shortcut.of(this, intent)
        }

        setContent {
            val view = LocalView.current
            val vm: RecorderViewModel = viewModel()
            val settings by vm.settings.collectAsStateWithLifecycle()
            val dark = settings.themeMode.isDark()

            // Status/nav bar icon colour must track the *app* theme, not the system
            // theme (the app may be in light mode on a dark system, or vice versa).
            SideEffect {
                val controller = WindowCompat.getInsetsController(window, view)
                // When dark is false the bars are marked light, which draws dark icons that stay
                // readable.
                controller.isAppearanceLightStatusBars = !dark
                controller.isAppearanceLightNavigationBars = !dark
            }

            TitleTrackTheme(settings.themeMode) {
                // Setting the state to null makes AppRoot receive null on the next recomposition,
                // so each shortcut is handled once.
                AppRoot(vm, settings, shortcut.value) { shortcut.value = null }
            }
        }
    }



    private fun getPreviousScreen(previousScreenState: MutableState<Screen>): Screen = previousScreenState.value

    /**
     * When granted is true, recording starts at once. When it is false, a snackbar is shown only
     * if the context is an Activity and no rationale should be shown. If the context is not an
     * Activity, the denial is silently ignored.
     */
    private fun onMicPermissionResult(
        model: RecorderViewModel,
        context: Context,
        scope: CoroutineScope,
        snackbarHostState: SnackbarHostState,
        message: String,
        actionLabel: String,
        granted: Boolean,
    ) {
        if (granted) {
            model.startRecording()
        } else {
            val activity = context as? Activity
            // No rationale to show any more: the user has to grant it in the app settings.
            if (activity != null && !activity.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                // showSnackbar suspends until the snackbar is dismissed or its action is tapped,
                // so it needs its own coroutine.
                scope.launch {
                    val result = snackbarHostState.showSnackbar(message = message, actionLabel = actionLabel)
                    if (result == SnackbarResult.ActionPerformed) {
                        // Opens the system details page for this app, built from a package URI
                        // with context.packageName, so the user can grant the permission by hand.
                        context.startActivity(
                            Intent(
                                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.packageName, null),
                            ),
                        )
                    }
                }
            }
        }
    }

    /**
     * The screen switches immediately, while the drawer closes in a launched coroutine, so the new
     * screen appears as the drawer animates shut.
     */
    private fun navigate(
        scope: CoroutineScope,
        screenState: MutableState<Screen>,
        drawerState: DrawerState,
        target: Screen,
    ) {
        setScreen(screenState, target)
        scope.launch { drawerState.close() }
    }

    private fun getSettingsTab(settingsTabState: MutableState<SettingsTab>): SettingsTab = settingsTabState.value

    private fun goToSettings(
        settingsTabState: MutableState<SettingsTab>,
        scope: CoroutineScope,
        screenState: MutableState<Screen>,
        drawerState: DrawerState,
        tab: SettingsTab,
    ) {
        // The tab is set before navigating, so the settings screen shows the chosen tab from its
        // first frame.
        setSettingsTab(settingsTabState, tab)
        navigate(scope, screenState, drawerState, Screen.SETTINGS)
    }

    /**
     * Unlike navigate, action runs only after close() has returned. If the coroutine is cancelled
     * while the drawer is closing, action never runs.
     */
    private fun closeThen(scope: CoroutineScope, drawerState: DrawerState, action: () -> Unit) {
        scope.launch {
            drawerState.close()
            action()
        }
    }

    private fun isTopMenuExpanded(state: MutableState<Boolean>): Boolean = state.value

    private fun setTopMenuExpanded(state: MutableState<Boolean>, expanded: Boolean) {
        state.value = expanded
    }

    private fun isAboutShown(state: MutableState<Boolean>): Boolean = state.value

    private fun setAboutShown(state: MutableState<Boolean>, shown: Boolean) {
        state.value = shown
    }

    private fun isHelpShown(state: MutableState<Boolean>): Boolean = state.value

    private fun setHelpShown(state: MutableState<Boolean>, shown: Boolean) {
        state.value = shown
    }

    private fun isPickingFolder(state: MutableState<Boolean>): Boolean = state.value

    internal fun setPickingFolder(state: MutableState<Boolean>, picking: Boolean) {
        state.value = picking
    }

    /**
     * The picking flag is raised before the picker opens, and null passes no starting folder to
     * the launcher.
     */
    private fun onPickFolder(launcher: ManagedActivityResultLauncher<Uri?, Uri?>, pickingFolderState: MutableState<Boolean>) {
        setPickingFolder(pickingFolderState, true)
        launcher.launch(null)
    }

    /**
     * Closes the open take in the model, then restores whatever screen enterPlayer saved. The
     * previous-screen holder itself is left unchanged.
     */
    private fun leavePlayer(
        model: RecorderViewModel,
        previousScreenState: MutableState<Screen>,
        screenState: MutableState<Screen>,
    ) {
        model.closeTake()
        setScreen(screenState, getPreviousScreen(previousScreenState))
    }

    internal fun getSelection(selectionState: MutableState<Set<String>>): Set<String> = selectionState.value

    private fun isPlayerMenuExpanded(state: MutableState<Boolean>): Boolean = state.value

    private fun setPlayerMenuExpanded(state: MutableState<Boolean>, expanded: Boolean) {
        state.value = expanded
    }

    private fun isDeleteDialogShown(state: MutableState<Boolean>): Boolean = state.value

    private fun setShowDeleteDialog(state: MutableState<Boolean>, shown: Boolean) {
        state.value = shown
    }

    private fun isRenameDialogShown(state: MutableState<Boolean>): Boolean = state.value

    private fun setShowRenameDialog(state: MutableState<Boolean>, shown: Boolean) {
        state.value = shown
    }

    private fun isNoteDialogShown(state: MutableState<Boolean>): Boolean = state.value

    private fun setShowNoteDialog(state: MutableState<Boolean>, shown: Boolean) {
        state.value = shown
    }

    /**
     * The dialog is hidden first, then the note is stored against the URI of the open take's
     * underlying Take.
     */
    private fun saveNote(model: RecorderViewModel, take: OpenTake, noteDialogState: MutableState<Boolean>, note: String) {
        setShowNoteDialog(noteDialogState, false)
        model.setNote(take.take.uri, note)
    }

    /**
     * Renames whichever take the model currently has open; no take is passed in here.
     */
    private fun renameTake(model: RecorderViewModel, renameDialogState: MutableState<Boolean>, name: String) {
        setShowRenameDialog(renameDialogState, false)
        model.renameOpenTake(name)
    }

    private fun deleteTake(
        take: OpenTake,
        model: RecorderViewModel,
        deleteDialogState: MutableState<Boolean>,
        previousScreenState: MutableState<Screen>,
        screenState: MutableState<Screen>,
    ) {
        // The URI is read from take first. The player is then left and the take closed, and only
        // after that is the document deleted, so the screen has already moved off the player.
        setShowDeleteDialog(deleteDialogState, false)
        val uri: Uri = take.take.uri
        leavePlayer(model, previousScreenState, screenState)
        model.deleteDocument(uri)
    }

    private fun getLibraryTab(libraryTabState: MutableState<LibraryTab>): LibraryTab = libraryTabState.value

    private fun isSearchActive(searchActiveState: MutableState<Boolean>): Boolean = searchActiveState.value



    /**
     * Lays out every row inside one full-size Column. This lets the weighted Spacer further down
     * take up the leftover height.
     */
    @Composable
    private fun ColumnScope.drawerSheetContent(
        section: MutableState<SettingsTab>, screen: MutableState<Screen>,
        scope: CoroutineScope, drawerState: DrawerState,
        helpOpen: MutableState<Boolean>,
        aboutOpen: MutableState<Boolean>, recents: State<List<String>>,
        model: RecorderViewModel, lastMain: MutableState<Screen>) {
        Column(Modifier.fillMaxSize()) {
            Text(stringResource(R.string.app_name), Modifier.padding(24.dp))
            // This row is highlighted only while screenOf(screen) is SETTINGS. Its click always
            // opens settings on the RECORDING tab, whichever section was shown last.
            NavigationDrawerItem(
                label = ComposableSingletonsMainActivity.settingsTitle,
                selected = screenOf(screen) == Screen.SETTINGS,
                onClick = { goToSettings(section, scope, screen, drawerState, SettingsTab.RECORDING) },
                modifier = Modifier.padding(horizontal = 12.dp),
                icon = { Icon(Icons.Filled.Settings, contentDescription = null) },
            )
            // This row is never marked selected. Its click raises helpOpen through setHelpShown
            // inside the closeThen action, not straight away.
            NavigationDrawerItem(
                label = ComposableSingletonsMainActivity.helpTitle,
                selected = false,
                onClick = { closeThen(scope, drawerState) { setHelpShown(helpOpen, true) } },
                modifier = Modifier.padding(horizontal = 12.dp),
                icon = { Icon(Icons.Filled.List, contentDescription = null) },
            )
            // The header and the list appear only when recentItems yields something. With no
            // recents, the Spacer follows the two top rows directly.
            if (recentItems(recents).isNotEmpty()) {
                Text(
                    stringResource(R.string.drawer_recently_opened),
                    modifier = Modifier.padding(start = 28.dp, top = 16.dp, bottom = 4.dp),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                for (uriString in recentItems(recents)) {
                    // For example, ".../music/take.two.m4a" is shown as "take.two", because only
                    // the text after the last slash and before the last dot is kept.
                    NavigationDrawerItem(
                        label = {
                            // File name without its path and extension
                            Text(uriString.substringAfterLast('/').substringBeforeLast('.'),
                                maxLines = 1, overflow = TextOverflow.Ellipsis)
                        },
                        selected = false,
                        onClick = {
                            closeThen(scope, drawerState) {
                                // Opening is deferred into the closeThen action, so nothing is
                                // opened at the moment of the click itself.
                                openRecentItem(model, uriString, screen, lastMain)
                            }
                        },
                        modifier = Modifier.padding(horizontal = 12.dp),
                        icon = { Icon(Icons.Filled.PlayArrow, contentDescription = null) },
                    )
                }
            }
            // The weight takes up the free height of the full-size column, which pins the divider
            // and the about row to the bottom edge.
            Spacer(Modifier.weight(1f))
            HorizontalDivider(Modifier.padding(horizontal = 16.dp))
            NavigationDrawerItem(
                label = { Text("") },
                selected = false,
                onClick = { closeThen(scope, drawerState) { setAboutShown(aboutOpen, true) } },
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                icon = { Icon(Icons.Filled.Info, contentDescription = null) },
            )
        }
    }


    /**
     * Gives openRecent a callback rather than changing the screen here. The screen switch
     * therefore happens only when the model invokes that callback.
     */
    private fun openRecentItem(
        model: RecorderViewModel, uriString: String,
        screen: MutableState<Screen>, lastMain: MutableState<Screen>,
    ) {
        model.openRecent(uriString) {
            // The current screen is read before setScreen overwrites it. Reading it afterwards
            // would store PLAYER in lastMain instead of the screen the user came from.
            val main = screenOf(screen)
            setScreenTracked(lastMain, main)
            setScreen(screen, Screen.PLAYER)
        }
    }



    /** Navigation icon of the top app bar: clears the selection, leaves the player or opens the drawer. */
    @Composable
    private fun navigationIcon(
        selecting: Boolean, model: RecorderViewModel, screen: MutableState<Screen>,
        returnScreen: MutableState<Screen>, scope: CoroutineScope, drawerState: DrawerState,
        selectionState: MutableState<Set<String>>,
    ) {
        // Even on the player screen, an active selection shows the close icon instead of back.
        if (selecting) {
            IconButton(onClick = { setSelection(selectionState, emptySet()) }) {
                Icon(Icons.Default.Close, stringResource(id = R.string.cd_clear_selection))
            }
        } else if (currentScreen(screen) == Screen.PLAYER) {
            // leavePlayer receives the view model, returnScreen and screen together, so leaving
            // the player can depend on all three.
            IconButton(onClick = { leavePlayer(model, returnScreen, screen) }) {
                Icon(Icons.Default.ArrowBack, stringResource(id = R.string.cd_back))
            }
        } else {
            // DrawerState.open suspends, so it is launched in the given scope rather than called
            // directly in the click lambda.
            IconButton(onClick = { scope.launch { drawerState.open() } }) {
                Icon(Icons.Default.Menu, stringResource(id = R.string.cd_open_drawer))
            }
        }
    }

    /** Action icons of the top app bar, for a selection or for the take open in the player. */
    @Composable
    private fun RowScope.actionIcons(
        selecting: Boolean, model: RecorderViewModel, detailsState: MutableState<OpenTake?>,
        dialogState: MutableState<Boolean>, takeState: State<OpenTake?>,
        screen: MutableState<Screen>,
        starredState: State<Set<String>>, settingsState: State<Settings>, keepScreenOnState: MutableState<Boolean>,
        activity: MainActivity, shareState: MutableState<Boolean>, menuState: MutableState<Boolean>,
        selectionState: MutableState<Set<String>>,
    ) {
        // With a selection, only details and bulk edit appear; the star, keep-screen-on and
        // overflow icons are left out.
        if (selecting) {
            IconButton(onClick = { openDetails(model, detailsState, selectionState) }) {
                Icon(Icons.Default.Info, stringResource(id = R.string.cd_details))
            }
            IconButton(onClick = { setDialogFlag(dialogState, true) }) {
                Icon(Icons.Default.Edit, stringResource(id = R.string.cd_bulk_edit))
            }
        } else {
            // Star toggle for the take open in the player.
            val playerTake = currentTake(takeState)?.takeIf { currentScreen(screen) == Screen.PLAYER }
            // playerTake is null both when no take is open and when the screen is not the player,
            // so the star needs both conditions.
            if (playerTake != null) {
                // Starred is a key lookup: the take's URI is turned into a key by model.starKey
                // and checked against the starred set; a key found there gives the filled star.
                val starred = model.starKey(playerTake.take.uri) in starredKeys(starredState)
                IconButton(onClick = { model.toggleStarFromTake(playerTake) }) {
                    // A starred take uses the brand fill tint; otherwise the icon keeps
                    // LocalContentColor.current like the other icons.
                    Icon(
                        if (starred) Icons.Default.Star else Icons.Outlined.StarOutline,
                        stringResource(id = if (starred) R.string.cd_unstar else R.string.cd_star),
                        tint = if (starred) MaterialTheme.colorScheme.brandFill else LocalContentColor.current
                    )
                }
            }
            // This icon appears only while the keepScreenOn setting is true, and its description
            // names turning that setting off.
            if (settings(settingsState).keepScreenOn) {
                IconButton(onClick = { setKeepScreenOn(keepScreenOnState, true) }) {
                    Icon(Icons.Outlined.LightMode, stringResource(id = R.string.cd_turn_off_keep_screen_on))
                }
            }
            // Overflow menu of the player.
            currentTake(takeState)?.takeIf { currentScreen(screen) == Screen.PLAYER }?.let { openTake ->
                PlayerOverflowAction(
                    { setShareFlag(shareState, true) },
                    { activity.share(openTake.take) },
                    { takeAction(model, openTake) },
                    { setMenuFlag(menuState, true) }
                )
            }
        }
    }


    /** Rehome multi-selected files. */
    private fun RecorderViewModel.startMoveFromSelection(state: MutableState<Set<String>>) =
        startMove(selectedUris(state).map { Uri.parse(it) })

    /** Toggle the star on the open take. */
    private fun RecorderViewModel.toggleStarFromTake(take: OpenTake) =
        toggleStar(take.take.uri)

    /** Move a single take. */
    private fun RecorderViewModel.moveTake(take: OpenTake) =
        startMove(listOf(take.take.uri))

    /**
     * returnScreen is only passed on to enterPlayer when the mini-player is tapped.
     */
    @Composable
    private fun MainContent(
        model: RecorderViewModel,
        playback: State<PlaybackState>,
        returnScreen: MutableState<Screen>,
        currentScreen: MutableState<Screen>,
    ) {
        Column {
            // Persistent mini-player bar (hidden on the player screen itself).
            if (screenOf(currentScreen) != Screen.PLAYER) {
                // pb is read once for drawing the bar, but onOpen reads playback again when
                // tapped, so it opens the take current at tap time; a null take does nothing.
                val pb = playbackOf(playback)
                MiniPlayer(
                    playback = pb,
                    onPlayPause = model::togglePlayback,
                    onSeek = model::seekTo,
                    onOpen = {
                        playbackOf(playback).take?.let { enterPlayer(model, currentScreen, returnScreen, it) }
                    },
                    onStop = model::stopPlayback,
                )
            }
            CompactTabBar {
                // The player screen counts as the Library tab: with currentScreen PLAYER, LIBRARY
                // is the only selected tab.
                TABS.forEach { screen ->
                    val selected = screenOf(currentScreen) == screen ||
                        (screen == Screen.LIBRARY && screenOf(currentScreen) == Screen.PLAYER)
                    CompactTab(
                        selected = selected,
                        onClick = { onTabSelected(model, screen, currentScreen) },
                        label = stringResource(screen.title),
                    ) {
                        Icon(
                            imageVector = when (screen) {
                                // Every tab other than Library and Tuner falls through to the
                                // graphic-eq drawable.
                                Screen.LIBRARY -> Icons.Default.LibraryMusic
                                Screen.TUNER -> ImageVector.vectorResource(R.drawable.ic_tuning_fork)
                                else -> ImageVector.vectorResource(R.drawable.ic_graphic_eq)
                            },
                            contentDescription = null,
                        )
                    }
                }
            }
        }
    }

    /** Close the player when switching away from it, then show the chosen tab. */
    private fun onTabSelected(
        model: RecorderViewModel,
        screen: Screen,
        state: MutableState<Screen>,
    ) {
        // The take closes before the screen changes, even when Library is chosen from the player.
        if (screenOf(state) == Screen.PLAYER) model.closeTake()
        setScreen(state, screen)
    }


    // Scaffold body: the selected screen inside the content padding, with the snackbar host
    // centred on top of it.
    @Composable
    private fun ScaffoldContent(
        pickFolderLauncher: ManagedActivityResultLauncher<Uri?, Uri?>,
        model: RecorderViewModel,
        previousScreenState: MutableState<Screen>,
        screenState: MutableState<Screen>,
        libraryTabState: MutableState<LibraryTab>,
        searchOpenState: MutableState<Boolean>,
        settingsTabState: MutableState<SettingsTab>,
        exportStarsLauncher: ManagedActivityResultLauncher<String, Uri?>,
        importStarsLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
        recordPermission: ManagedActivityResultLauncher<String, Boolean>,
        snackbars: SnackbarHostState,
        recState: State<RecorderState>,
        settingsState: State<Settings>,
        libraryState: State<LibraryState>,
        levelTestState: State<LevelTest?>,
        playbackState: State<PlaybackState>,
        selectedUrisState: MutableState<Set<String>>,
        starredState: State<Set<String>>,
        notesState: State<Map<String, String>>,
        starredTakesState: State<List<StarredTake>?>,
        searchQueryState: State<String>,
        searchResultsState: State<List<KeyedTake>>,
        tunerState: State<TunerState>,
        openTakeState: State<OpenTake?>,
        showNotesEditor: MutableState<Boolean>,
        padding: PaddingValues,
    ) {
        val modifier = Modifier.padding(padding)
        Box(Modifier.fillMaxSize()) {
            when (screenState.value) {
                Screen.LIBRARY -> LibraryScreen(
                    libraryState.value,
                    playbackState.value,
                    libraryTabState.value,
                    { libraryTabState.value = it },
                    starredTakesState.value,
                    starredState.value,
                    notesState.value.keys,
                    model::starKey,
                    selectedUrisState.value,
                    { uri -> setSelection(selectedUrisState, if (uri in selectedUrisState.value) selectedUrisState.value - uri else selectedUrisState.value + uri) },
                    searchOpenState.value,
                    searchQueryState.value,
                    searchResultsState.value,
                    SetSearchQueryFunction(model),
                    { searchOpenState.value = true },
                    CloseSearchFunction(model, searchOpenState),
                    OpenFolderFunction(model),
                    CreateFolderFunction(model),
                    GoToFunction(model),
                    { model.togglePlayback(it, 0L) },
                    { enterPlayer(model, screenState, previousScreenState, it) },
                    { take -> model.toggleStar(take.uri) },
                    ShareFunction(this@MainActivity),
                    StartMoveFunction(model),
                    RenameDocumentFunction(model),
                    DeleteDocumentFunction(model),
                    LoadStarredFunction(model),
                    modifier = modifier,
                )
                Screen.TUNER -> TunerScreen(
                    tunerState.value,
                    settingsState.value.tunerDisplay,
                    SetTunerDisplayFunction(model),
                    recState.value.phase != RecordPhase.IDLE,
                    playbackState.value.playing,
                    modifier = modifier,
                )
                Screen.RECORD -> RecordScreen(
                    recState.value,
                    settingsState.value,
                    libraryState.value.current?.name,
                    { pickFolderLauncher.launch(null) },
                    { recordPermission.launch(Manifest.permission.RECORD_AUDIO) },
                    FinishRecordingFunction(model),
                    RestartRecordingFunction(model),
                    DiscardTakeFunction(model),
                    saveTakeReference(model),
                    setBpmReference(model),
                    setCountInBarsReference(model),
                    SetBeatsPerBarFunction(model),
                    setVisualMetronomeReference(model),
                    SetAudioMetronomeFunction(model),
                    SetTempoPreviewFunction(model),
                    levelTestState.value,
                    StartLevelTestFunction(model),
                    RestartLevelTestFunction(model),
                    AcceptLevelTestFunction(model),
                    StopLevelTestFunction(model),
                    DefaultTakeNameFunction(model),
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
                    SetPromptForFilenameFunction(model),
                    SetSaveAsFlacFunction(model),
                    SetListenBeforeRecordingFunction(model),
                    SetTunerDisplayFunction(model),
                    SetThemeModeFunction(model),
                    SetKeepScreenOnFunction(model),
                    SetStarredFirstFunction(model),
                    modifier = modifier,
                )
                Screen.PLAYER -> {
                    val taken = openTakeState.value
                    if (taken == null) {
                        LaunchedEffect(Unit) {
                            screenState.value = Screen.LIBRARY
                        }
                    } else {
                        PlayerScreen(
                            taken,
                            playbackState.value,
                            model.starKey(taken.take.uri)?.let { notesState.value[it] } ?: "",
                            model::toggleCurrent,
                            SeekToFunction(model),
                            { model.restartPlayback(taken.take) },
                            ToggleLoopFunction(model),
                            TrimOpenTakeFunction(model),
                            NormalizeOpenTakeFunction(model),
                            { showNotesEditor.value = true },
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



    /** The shortcut taken from the latest intent, kept as Compose state for the UI. */

    /**
     * Shortcuts reach a running activity here, not in [onCreate].
     * [setIntent] keeps [intent] in step for anything that re-reads it later.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // A null result leaves the previous shortcut in place, so an intent that yields no
        // shortcut does not clear what the UI shows.
        Shortcut.of(this, intent)?.let { shortcut.value = it }
    }

    /** Asks for the folder the first time, and again if the one on file has gone missing. */
    @Composable
    private fun ChooseFolderDialog(hadFolder: Boolean, onChoose: () -> Unit, onDismiss: () -> Unit) {
        // The cancel button and a dismiss request both call onDismiss. The missing-folder body
        // puts the app name into its text.
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = { TextButton(onChoose) { Text(stringResource(R.string.folder_choose_app)) } },
            dismissButton = { TextButton(onDismiss) { Text(stringResource(R.string.folder_cancel)) } },
            title = {
                Text(
                    if (hadFolder) stringResource(R.string.folder_missing_title)
                    else stringResource(R.string.folder_choose_title),
                )
            },
            text = {
                Text(
                    if (hadFolder) stringResource(R.string.folder_missing_body, stringResource(R.string.app_name))
                    else stringResource(R.string.folder_choose_body),
                )
            },
        )
    }

    /** Hands a take to another app through the system share sheet, granting read access to its URI. */
    fun share(take: Take) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            // For example, a take whose provider reports application/octet-stream is not treated
            // as audio, so its lowercased extension is matched against AudioFormat next.
            type = shareType(take)
            putExtra(Intent.EXTRA_STREAM, take.uri)
            // The read grant lets the receiving app open the content URI without holding its own
            // permission for it.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // The chooser shows the share title and lets the user pick the target app.
        startActivity(Intent.createChooser(intent, getString(R.string.share_take_title)))
    }

    /**
     * The type to share as: the provider's type if it is audio, else the type of a known format
     * with the file's extension, else the platform's audio guess for it, else a generic audio type.
     */
    private fun shareType(take: Take): String =
        contentResolver.getType(take.uri)?.takeIf { it.startsWith("audio/") }
            ?: AudioFormat.entries.firstOrNull { it.extension == take.name.substringAfterLast('.', "").lowercase() }?.mime
            ?: MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(take.name.substringAfterLast('.', "").lowercase())
                ?.takeIf { it.startsWith("audio/") }
            ?: "audio/*"

    /** The app: drawer, top bar, the screen shown, mini player and tabs, and the dialogs over them. */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun AppRoot(
        vm: RecorderViewModel,
        settings: Settings,
        shortcut: Shortcut?,
        onConsumeShortcut: () -> Unit,
    ) {
        val scope = rememberCoroutineScope()
        val context = LocalContext.current
        val view = LocalView.current
        val drawerState = rememberDrawerState(DrawerValue.Closed)
        val snackbars = remember { SnackbarHostState() }
        val screen = rememberSaveable { mutableStateOf(Screen.RECORD) }
        val previousScreen = rememberSaveable { mutableStateOf(Screen.LIBRARY) }
        val libraryTab = rememberSaveable { mutableStateOf(LibraryTab.ALL) }
        val settingsTab = rememberSaveable { mutableStateOf(SettingsTab.RECORDING) }
        val selection = remember { mutableStateOf(emptySet<String>()) }
        val searchOpen = rememberSaveable { mutableStateOf(false) }
        val aboutOpen = rememberSaveable { mutableStateOf(false) }
        val helpOpen = rememberSaveable { mutableStateOf(false) }
        val keepAwakeDialog = remember { mutableStateOf(false) }
        val bulkDialog = remember { mutableStateOf(false) }
        val details = remember { mutableStateOf<OpenTake?>(null) }
        val renameDialog = remember { mutableStateOf(false) }
        val deleteDialog = remember { mutableStateOf(false) }
        val noteDialog = remember { mutableStateOf(false) }
        val folderPromptDismissed = rememberSaveable { mutableStateOf(false) }
        val pickingFolder = rememberSaveable { mutableStateOf(false) }

        val recState = vm.recorder.collectAsStateWithLifecycle()
        val settingsState = vm.settings.collectAsStateWithLifecycle()
        val library = vm.library.collectAsStateWithLifecycle()
        val levelTest = vm.levelTest.collectAsStateWithLifecycle()
        val playback = vm.playback.collectAsStateWithLifecycle()
        val starred = vm.starred.collectAsStateWithLifecycle()
        val notes = vm.notes.collectAsStateWithLifecycle()
        val recents = vm.recents.collectAsStateWithLifecycle()
        val starredTakes = vm.starredTakes.collectAsStateWithLifecycle()
        val searchQuery = vm.searchQuery.collectAsStateWithLifecycle()
        val searchResults = vm.searchResults.collectAsStateWithLifecycle()
        val tuner = vm.tuner.collectAsStateWithLifecycle()
        val openTake = vm.openTake.collectAsStateWithLifecycle()
        val movePicker = vm.movePicker.collectAsStateWithLifecycle()
        val message = vm.message.collectAsStateWithLifecycle()
        val justSaved = vm.justSaved.collectAsStateWithLifecycle()

        val pickFolder = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { tree ->
            setPickingFolder(pickingFolder, false)
            tree?.let(vm::setFolder)
        }
        val exportStars = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { it?.let(vm::exportLibrary) }
        val importStars = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { it?.let(vm::importLibrary) }
        val micDenied = stringResource(R.string.msg_mic_denied)
        val openSettings = stringResource(R.string.action_open_settings)
        val recordPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            onMicPermissionResult(vm, context, scope, snackbars, micDenied, openSettings, granted)
        }
        val tunerPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) vm.startTuner() else scope.launch { showMicPermissionDenied(snackbars, micDenied, openSettings, context) }
        }

        LaunchedEffect(shortcut) { if (shortcut != null) shortcutEffect(this@MainActivity, drawerState, vm, selection, screen, libraryTab, previousScreen) }
        LaunchedEffect(message.value) { snackbarMessageEffect(message, snackbars, context.resources, vm) }
        LaunchedEffect(justSaved.value) { justSavedEffect(justSaved, vm, screen, previousScreen) }
        LaunchedEffect(library.value.listing, screen.value) { selectionSyncEffect(library, screen, selection) }
        LaunchedEffect(library.value.rootMissing) { folderPromptEffect(library, folderPromptDismissed) }
        LaunchedEffect(screen.value) {
            requestTunerPermission(vm, tunerPermission, screen)
            if (screen.value == Screen.TUNER && vm.hasMicPermission) vm.startTuner()
            if (screen.value == Screen.LIBRARY) vm.refresh()
        }
        if (settings.keepScreenOn) KeepScreenOnEffect(view)
        if (screen.value == Screen.TUNER) StopTunerEffect(vm)
        if (screen.value == Screen.RECORD) StopMonitoringEffect(vm)

        val selecting = getSelection(selection).isNotEmpty()
        ModalNavigationDrawer(
            drawerState = drawerState,
            drawerContent = {
                ModalDrawerSheet {
                    drawerSheetContent(settingsTab, screen, scope, drawerState, helpOpen, aboutOpen, recents, vm, previousScreen)
                }
            },
        ) {
            Scaffold(
                topBar = {
                    TopAppBar(
                        title = { Text(stringResource(screenOf(screen).title)) },
                        navigationIcon = { navigationIcon(selecting, vm, screen, previousScreen, scope, drawerState, selection) },
                        actions = {
                            actionIcons(selecting, vm, details, bulkDialog, openTake, screen, starred, settingsState,
                                keepAwakeDialog, this@MainActivity, renameDialog, deleteDialog, selection)
                        },
                    )
                },
                bottomBar = { MainContent(vm, playback, previousScreen, screen) },
            ) { padding ->
                ScaffoldContent(pickFolder, vm, previousScreen, screen, libraryTab, searchOpen, settingsTab, exportStars,
                    importStars, recordPermission, snackbars, recState, settingsState, library, levelTest, playback, selection,
                    starred, notes, starredTakes, searchQuery, searchResults, tuner, openTake, noteDialog, padding)
            }
        }

        if (library.value.rootMissing && !folderPromptDismissed.value && !isPickingFolder(pickingFolder)) {
            ChooseFolderDialog(library.value.rootWasSet, { onPickFolder(pickFolder, pickingFolder) }, { folderPromptDismissed.value = true })
        }
        if (isAboutShown(aboutOpen)) {
            AlertDialog(
                onDismissRequest = { setAboutShown(aboutOpen, false) },
                confirmButton = { TextButton(onClick = { setAboutShown(aboutOpen, false) }, content = ComposableSingletonsMainActivity.gotItLabel) },
                title = { Text(stringResource(R.string.app_name)) },
                text = { Column { ComposableSingletonsAboutScreen.aboutBody(this); Text(stringResource(R.string.about_version, BuildConfig.VERSION_NAME)) } },
            )
        }
        if (isHelpShown(helpOpen)) QuickHelpDialog { setHelpShown(helpOpen, false) }
        if (keepAwakeDialog.value) {
            AlertDialog(
                onDismissRequest = { setKeepScreenOn(keepAwakeDialog, false) },
                icon = ComposableSingletonsMainActivity.keepAwakeIcon,
                title = ComposableSingletonsMainActivity.keepAwakeTitle,
                text = ComposableSingletonsMainActivity.keepAwakeBody,
                confirmButton = { TextButton(onClick = { setKeepScreenOn(keepAwakeDialog, false); vm.setKeepScreenOn(false) }, content = { Text(stringResource(R.string.cd_turn_off_keep_screen_on)) }) },
                dismissButton = { TextButton(onClick = { setKeepScreenOn(keepAwakeDialog, false) }, content = ComposableSingletonsMainActivity.notNowLabel) },
            )
        }
        if (bulkDialog.value) {
            AlertDialog(
                onDismissRequest = { setDialogFlag(bulkDialog, false) },
                title = { Text(pluralStringResource(R.plurals.selection_count, selection.value.size, selection.value.size)) },
                confirmButton = {
                    androidx.compose.foundation.layout.Row {
                        IconButton(onClick = { setDialogFlag(bulkDialog, false); vm.startMoveFromSelection(selection) }, content = ComposableSingletonsMainActivity.moveSelectedIcon)
                        IconButton(onClick = {
                            setDialogFlag(bulkDialog, false)
                            selectedUris(selection).forEach { vm.deleteDocument(Uri.parse(it)) }
                            setSelection(selection, emptySet())
                        }, content = ComposableSingletonsMainActivity.deleteSelectedIcon)
                    }
                },
                dismissButton = { TextButton(onClick = { setDialogFlag(bulkDialog, false) }, content = ComposableSingletonsMainActivity.bulkCancelLabel) },
            )
        }
        currentTake(openTake)?.let { open ->
            if (isRenameDialogShown(renameDialog)) {
                val name = remember { mutableStateOf(open.take.name.substringBeforeLast('.')) }
                NameDialog(stringResource(R.string.rename_title), name.value, { name.value = it },
                    { renameTake(vm, renameDialog, name.value) }, { setShowRenameDialog(renameDialog, false) })
            }
            if (isDeleteDialogShown(deleteDialog)) {
                AlertDialog(
                    onDismissRequest = { setShowDeleteDialog(deleteDialog, false) },
                    title = ComposableSingletonsMainActivity.deleteOneTitle,
                    text = { Text(stringResource(R.string.delete_one_message, open.take.name)) },
                    confirmButton = { TextButton(onClick = { deleteTake(open, vm, deleteDialog, previousScreen, screen) }, content = ComposableSingletonsMainActivity.deleteConfirmLabel) },
                    dismissButton = { TextButton(onClick = { setShowDeleteDialog(deleteDialog, false) }, content = ComposableSingletonsMainActivity.deleteCancelLabel) },
                )
            }
            if (isNoteDialogShown(noteDialog)) {
                val note = remember { mutableStateOf(vm.starKey(open.take.uri)?.let { notes.value[it] }.orEmpty()) }
                AlertDialog(
                    onDismissRequest = { setShowNoteDialog(noteDialog, false) },
                    title = { Text(stringResource(R.string.note_title)) },
                    text = { OutlinedTextField(note.value, { note.value = it }, placeholder = ComposableSingletonsCommon.notePlaceholder) },
                    confirmButton = { TextButton(onClick = { saveNote(vm, open, noteDialog, note.value) }, content = ComposableSingletonsCommon.noteSaveLabel) },
                    dismissButton = { TextButton(onClick = { setShowNoteDialog(noteDialog, false) }, content = ComposableSingletonsCommon.noteCancelLabel) },
                )
            }
        }
        details.value?.let { open ->
            AlertDialog(
                onDismissRequest = { details.value = null },
                title = { Text(open.take.name.substringBeforeLast('.')) },
                text = {
                    Text(listOfNotNull(
                        formatDuration(open.take.durationMs),
                        android.text.format.Formatter.formatShortFileSize(context, open.take.sizeBytes),
                        open.take.bpm?.let { stringResource(R.string.take_meta_bpm, it.toInt()) },
                    ).joinToString(stringResource(R.string.take_meta_separator)))
                },
                confirmButton = { TextButton(onClick = { details.value = null }) { Text(stringResource(R.string.action_close)) } },
            )
        }
        movePicker.value?.let { picker ->
            MoveDialog(picker, vm::openMoveFolder, vm::moveGoUp, vm::confirmMove, vm::cancelMove)
        }
    }
}

/**
 * The current screen must be saved before PLAYER is set. Otherwise the saved screen would be
 * PLAYER, and leavePlayer would return to the player. For example, entering from SETTINGS
 * saves SETTINGS, and leaving the player shows SETTINGS again.
 */
internal fun enterPlayer(
    model: RecorderViewModel,
    screenState: MutableState<Screen>,
    previousScreenState: MutableState<Screen>,
    take: Take,
) {
    setPreviousScreen(previousScreenState, getScreen(screenState))
    model.openTake(take)
    setScreen(screenState, Screen.PLAYER)
}

/**
 * Besides hiding the search, this resets the model's query to the empty string.
 */
internal fun closeSearch(model: RecorderViewModel, searchActiveState: MutableState<Boolean>) {
    setSearchActive(searchActiveState, false)
    model.setSearchQuery("")
}

private fun setSearchActive(searchActiveState: MutableState<Boolean>, active: Boolean) {
    searchActiveState.value = active
}
internal fun getScreen(screenState: MutableState<Screen>): Screen = screenState.value
private fun screenOf(state: MutableState<Screen>): Screen = state.value
private fun currentScreen(state: MutableState<Screen>): Screen = state.value
private fun setScreen(state: MutableState<Screen>, screen: Screen) { state.value = screen }
private fun setPreviousScreen(state: MutableState<Screen>, screen: Screen) { state.value = screen }
private fun setScreenTracked(state: MutableState<Screen>, screen: Screen) { state.value = screen }
private fun setSettingsTab(state: MutableState<SettingsTab>, tab: SettingsTab) { state.value = tab }
private fun setSelection(state: MutableState<Set<String>>, selection: Set<String>) { state.value = selection }
private fun setDialogFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun setShareFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun setMenuFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun setKeepScreenOn(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/** The first selected take of the listing, shown in the details dialog. */
private fun openDetails(model: RecorderViewModel, state: MutableState<OpenTake?>, selection: MutableState<Set<String>>) {
    state.value = model.library.value.listing?.takes?.firstOrNull { it.uri.toString() in selectedUris(selection) }?.let { OpenTake(it, null, false) }
}
private fun takeAction(model: RecorderViewModel, take: OpenTake) = model.startMove(listOf(take.take.uri))
private fun settings(state: State<Settings>): Settings = state.value
private fun starredKeys(state: State<Set<String>>): Set<String> = state.value
private fun playbackOf(state: State<PlaybackState>): PlaybackState = state.value
private fun recentItems(state: State<List<String>>): List<String> = state.value
private fun selectedUris(state: MutableState<Set<String>>): Set<String> = state.value
private fun currentTake(state: State<OpenTake?>): OpenTake? = state.value

/** Die Tabs in ihrer Reihenfolge. */
internal val TABS = listOf(Screen.RECORD, Screen.LIBRARY, Screen.TUNER)
