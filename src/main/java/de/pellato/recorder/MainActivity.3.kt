/*
 * Draws the contents of the activity's navigation drawer and handles a tap on one of its recently
 * opened entries. Each drawer row's click handler passes its action as a lambda to closeThen,
 * together with the coroutine scope and drawer state. The action then changes one of the
 * MutableState holders the caller supplies: the screen, the settings section, the recents-dialog
 * flag or the about-dialog flag. A tap on a recent entry goes through openRecentItem to the view
 * model, whose callback records the current main screen in lastMain and then switches to the
 * player.
 */
package de.pellato.recorder

import androidx.appcompat.app.AppCompatActivity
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
import androidx.compose.material3.DrawerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import de.pellato.recorder.ui.SettingsTab
import kotlinx.coroutines.CoroutineScope
import kotlin.text.substringAfterLast
import kotlin.text.substringBeforeLast

class MainActivity : AppCompatActivity() {

    /**
     * Lays out every row inside one full-size Column. This lets the weighted Spacer further down
     * take up the leftover height.
     */
    @Composable
    private fun ColumnScope.drawerSheetContent(
        section: MutableState<SettingsTab>, screen: MutableState<Screen>,
        scope: CoroutineScope, drawerState: DrawerState,
        recentOpen: MutableState<Boolean>,
        aboutOpen: MutableState<Boolean>, recents: State<List<String>>,
        model: RecorderViewModel, lastMain: MutableState<Screen>) {
        Column(Modifier.fillMaxSize()) {
            Text(stringResource(R.string.app_name), Modifier.padding(24.dp))
            // This row is highlighted only while screenOf(screen) is SETTINGS. Its click always
            // opens settings on the RECORDING tab, whichever section was shown last.
            NavigationDrawerItem(
                label = { Text("") },
                selected = screenOf(screen) == Screen.SETTINGS,
                onClick = { goToSettings(section, scope, screen, drawerState, SettingsTab.RECORDING) },
                modifier = Modifier.padding(horizontal = 12.dp),
                icon = { Icon(Icons.Filled.Settings, contentDescription = null) },
            )
            // This row is never marked selected. Its click raises recentOpen through setFlagB
            // inside the closeThen action, not straight away.
            NavigationDrawerItem(
                label = { Text("") },
                selected = false,
                onClick = { closeThen(scope, drawerState) { setFlagB(recentOpen, true) } },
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
                onClick = { closeThen(scope, drawerState) { setFlagA(aboutOpen, true) } },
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

}
