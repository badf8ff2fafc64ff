/*
 * Keeps screen, dialog, menu, search and settings-tab state in Compose MutableState holders that
 * the caller passes in, so each getter reads value and each setter writes it, and Compose
 * recomposes on every write. Screen changes go through setScreen. Entering the player first stores
 * the current screen in a separate previous-screen holder, which leavePlayer later restores. Take
 * actions (note, rename, delete) close their own dialog first and then hand the work to
 * RecorderViewModel. Handlers that close the drawer launch a coroutine on the given scope because
 * DrawerState.close suspends.
 */
package de.pellato.recorder

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material3.DrawerState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.MutableState
import de.pellato.recorder.storage.Take
import de.pellato.recorder.ui.LibraryTab
import de.pellato.recorder.ui.SettingsTab
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Helpers that read and change screen, settings tab, dialog and search state,
// plus the navigation and take-player handlers. The members listed below are
// declared in other parts of the class:
// setScreen(screenState: MutableState<Screen>, screen: Screen)
// setPreviousScreen(previousScreenState: MutableState<Screen>, screen: Screen)
// setSettingsTab(settingsTabState: MutableState<SettingsTab>, tab: SettingsTab)
class MainActivity : AppCompatActivity() {

    internal fun getScreen(screenState: MutableState<Screen>): Screen = screenState.value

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
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.packageName, null),
                            ),
                        )
                    }
                }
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

    private fun setSearchActive(searchActiveState: MutableState<Boolean>, active: Boolean) {
        searchActiveState.value = active
    }

    /**
     * Besides hiding the search, this resets the model's query to the empty string.
     */
    internal fun closeSearch(model: RecorderViewModel, searchActiveState: MutableState<Boolean>) {
        setSearchActive(searchActiveState, false)
        model.setSearchQuery("")
    }
}
