/*
 * Holds fixed composable lambdas for the mini player: a dimmed close icon, a thumb that draws
 * nothing, and a timeline track. Because each value is a property of a singleton object, every
 * caller shares the same lambda instances instead of creating new ones on each recomposition. The
 * two slider lambdas take a SliderState so they fit Material3 slider slots. The track reads only
 * the state's value and valueRange and turns them into a filled width.
 */
package de.pellato.recorder.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import de.pellato.recorder.R
import kotlin.ranges.coerceIn

object ComposableSingletonsMiniPlayer {
  /**
   * Draws the close icon at 45% of the onSurface colour, and gives it a localized content
   * description so screen readers can announce it.
   */
  internal val closeIcon: @Composable () -> Unit =
      {
          Icon(
              imageVector = Icons.Default.Close,
              contentDescription = stringResource(R.string.cd_close_player),
              tint =
                  MaterialTheme.colorScheme.onSurface
                      .copy(alpha = 0.45f),
          )
      }

  /**
   * Keeps the SliderState parameter only to match the slot signature and never reads it.
   */
  internal val emptyThumb:
      @Composable (SliderState) -> Unit =
      {
        // Empty thumb: nothing is drawn for it.
      }

  /**
   * Draws a pill-shaped background bar with a primary-coloured fill on top. For example, with
   * valueRange 0..200 and value 50, range is 200 and fraction is 0.25. A value of 260 is clamped
   * to 1, which fills the whole bar.
   */
  internal val timelineTrack:
      @Composable (SliderState) -> Unit =
      { sliderState: SliderState ->
        val range =
            sliderState.valueRange.endInclusive -
                sliderState.valueRange.start
        // Filled share of the track, clamped to 0..1; an empty range shows no fill.
        val fraction =
            if (range >
                0f
            )
                (
                    (sliderState.value - sliderState.valueRange.start) /
                        range
                )
                    .coerceIn(
                        0f,
                        1f,
                    )
            else 0f
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(TimelineHeight)
                    .clip(
                        CircleShape,
                    )
                    .background(
                        MaterialTheme.colorScheme.onSurface.copy(
                            alpha = 0.18f,
                        ),
                    ),
            contentAlignment = Alignment.TopStart,
        ) {
          // fillMaxWidth(fraction) sizes the fill as a share of the bar's width. The outer
          // CircleShape clip also rounds the fill's left end.
          Box(
              modifier =
                  Modifier
                      .fillMaxWidth(
                          fraction =
                              fraction,
                      )
                      .fillMaxHeight()
                      .background(
                          MaterialTheme.colorScheme.primary,
                      ),
          )
        }
      }
}
