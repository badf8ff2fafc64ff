package de.pellato.recorder.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.floor

/** Height of the beat-dot row. */
private val DotArea: Dp = 44.dp

/**
 * Visual metronome: one dot per beat of a bar.
 * The dot under the current position pulses bright with [beats]' fractional component; beat 1 is tinted
 * in the theme's primary so the downbeat is easy to spot.
 *
 * Pure Compose, no state of its own: [beats] is supplied by the caller.
 */
@Composable
fun BeatDots(
    beats: Float,
    beatsPerBar: Int,
    modifier: Modifier = Modifier,
    running: Boolean = true,
) {
    val primary = MaterialTheme.colorScheme.primary
    val record = MaterialTheme.colorScheme.record
    val dimColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.22f)
    // Guards the division for colW and floorMod, which would throw on a zero bar length.
    val perBar = beatsPerBar.coerceAtLeast(1)
    // Stays in [0, 1) for negative beats too: -0.25 gives 0.75.
    val fracInBeat = beats - floor(beats)
    // floorMod keeps the index in 0 until perBar even for negative beats: with 4 beats, 5.3 gives
    // dot 1 and -0.5 gives dot 3.
    val activeIndex = Math.floorMod(floor(beats).toInt(), perBar)
    // Pulse brightest at the start of each beat, decaying over its first quarter.
    val pulse = if (running) (1f - fracInBeat * 4f).coerceIn(0f, 1f) else 0f

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(DotArea),
        contentAlignment = Alignment.TopStart,
    ) {
        Canvas(Modifier.fillMaxWidth().height(DotArea)) {
            val colW = size.width / perBar
            val baseRadius = size.height * 0.34f
            for (i in 0 until perBar) {
                val active = if (i == activeIndex) pulse else 0f
                val isBeatOne = i == 0
                // Idle dots are drawn at 70% of baseRadius and grow to 100% at a full pulse. Beat
                // 1 is a further 15% larger.
                val radius = baseRadius * (if (isBeatOne) 1.15f else 1f) * (0.7f + 0.3f * active)
                // Beat 1 pulses toward primary, the other beats toward record.
                val tint = if (isBeatOne) primary else record
                drawCircle(
                    color = lerp(dimColor, tint, active),
                    radius = radius,
                    center = Offset((i + 0.5f) * colW, size.height / 2f),
                )
            }
        }
    }
}

/** Small pre-record count-in indicator: [beatsLeft] dots, the first one highlighted. */
@Composable
fun CountInDots(beatsLeft: Int, modifier: Modifier = Modifier) {
    val primary = MaterialTheme.colorScheme.primary
    val dimColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.2f)
    Box(
        modifier = modifier.height(24.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Canvas(modifier = Modifier.height(24.dp).size((beatsLeft.coerceAtLeast(1) * 22).dp, 24.dp)) {
            // A zero or negative beatsLeft draws no dots, although the canvas keeps one slot of
            // width.
            for (i in 0 until beatsLeft) {
                val color = if (i == 0) primary else dimColor
                drawCircle(
                    color = color,
                    radius = 6.dp.toPx(),
                    center = Offset((i * 22 + 6).dp.toPx(), size.height / 2f),
                )
            }
        }
    }
}
