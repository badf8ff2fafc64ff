/*
 * Builds the top app bar's navigation icon and action icons for the main activity in Jetpack
 * Compose. Both composables check the selecting flag first, so selection mode takes precedence
 * over the player screen; only after that do they check whether the current screen is the player.
 * The click handlers draw nothing themselves. They pass the MutableState holders they were given
 * to helpers such as setSelection, setDialogFlag and setShareFlag, or call helpers with the view
 * model. On the player screen the overflow menu receives four such lambdas for share, take and
 * menu actions.
 */
package de.pellato.recorder

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.LightMode
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import de.pellato.recorder.ui.PlayerOverflowAction
import de.pellato.recorder.ui.brandFill
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * These composables are private members that take all their state as parameters instead of reading
 * activity fields.
 */
class MainActivity : AppCompatActivity() {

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
    ) {
        // With a selection, only details and bulk edit appear; the star, keep-screen-on and
        // overflow icons are left out.
        if (selecting) {
            IconButton(onClick = { openDetails(model, detailsState) }) {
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
                IconButton(onClick = { toggleStar(model, playerTake) }) {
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
}
