/*
 * Builds the activity's main composable: a mini-player bar above a compact tab bar, both driven by
 * a RecorderViewModel and by screen state the caller holds. The current screen decides two things:
 * whether the mini-player is shown, and which tab is highlighted. Tapping the mini-player opens
 * the player for the take that is playing. Tapping a tab closes any open take before the screen
 * changes. Small extension helpers turn a multi-selection or an open take into view-model move or
 * star calls.
 */
package de.pellato.recorder

import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import de.pellato.recorder.ui.CompactTab
import de.pellato.recorder.ui.CompactTabBar
import de.pellato.recorder.ui.MiniPlayer

class MainActivity : AppCompatActivity() {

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
}
