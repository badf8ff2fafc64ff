package de.pellato.recorder.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import de.pellato.recorder.audio.Strobe
import de.pellato.recorder.audio.Tuning

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

private const val MIN_STRENGTH = 0.0001f

@Composable
fun StrobeTuner(
    rings: Strobe.Rings?,
    reading: Tuning.Reading?,
    modifier: Modifier = Modifier,
) {
    val active = rings != null && rings.strength > MIN_STRENGTH

    // The rings are animated every frame. A new reading whose rate is within the cap sets their phases
    // directly; otherwise they coast at the reported rate, clamped so the blocks stay readable.
    // Without strong enough rings they stand still.
    val outer = remember { mutableFloatStateOf(0f) } // outer ring: the fundamental
    val inner = remember { mutableFloatStateOf(0f) } // inner ring: the octave, turning twice as fast
    // The effect starts only once, so it reads the newest rings through this state; restarting it
    // would lose last and lastNs.
    val latest = rememberUpdatedState(if (active) rings else null)
    LaunchedEffect(Unit) {
        var last: Strobe.Rings? = null
        var lastNs = 0L
        while (true) {
            withFrameNanos { frameNs ->
                val current = latest.value
                if (current == null) {
                    // The clock keeps running while idle, so the first coasting step after rings
                    // return spans one frame, not the whole pause.
                    lastNs = frameNs
                    return@withFrameNanos
                }
                // Identity, not equality: a reading counts as new only when a different object
                // arrives, even if its values match the previous one.
                val fresh = current !== last
                if (fresh && abs(current.turnsPerSecond) <= limitFor(lastNs, frameNs)) {
                    // A new reading within the cap: lock the phases to it.
                    outer.floatValue = current.fundamental
                    inner.floatValue = current.octave
                    last = current
                } else if (lastNs != 0L) {
                    // No new reading, or a rate above the cap: coast at the clamped rate.
                    val dt = (frameNs - lastNs) / 1_000_000_000f
                    val rate = current.turnsPerSecond.coerceIn(-limitFor(lastNs, frameNs), limitFor(lastNs, frameNs))
                    outer.floatValue += rate * TAU * dt
                    inner.floatValue += rate * 2 * TAU * dt
                    // An over-cap reading is marked as used too, so later frames keep coasting on
                    // it instead of locking to it once the cap allows.
                    last = current
                }
                lastNs = frameNs
            }
        }
    }
    val primary = MaterialTheme.colorScheme.primary
    val resting = MaterialTheme.colorScheme.onSurfaceVariant

    // The letter holds the last note read. It fades in quickly when a reading arrives and fades out
    // slowly once readings stop.
    val lastReading = remember { mutableStateOf<Tuning.Reading?>(null) }
    // The last note is kept when readings stop, so the text can fade out rather than vanish.
    if (reading != null) lastReading.value = reading
    val shown = reading ?: lastReading.value
    val presence by animateFloatAsState(
        targetValue = if (reading != null) 1f else 0f,
        animationSpec = tween(if (reading != null) 180 else 650),
        label = "presence",
    )
    val inTune = shown != null && shown.inTune

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        // The phases are read inside the draw block, so each frame redraws the canvas without
        // recomposing.
        Canvas(Modifier.fillMaxSize()) {
            // Dimmed while no rings are strong enough to show.
            val still = !active
            val solid = if (still) resting.copy(alpha = 0.5f) else primary
            drawRing(
                angle = outer.floatValue,
                blocks = 14,
                duty = 0.68f,
                outerFraction = 0.94f,
                innerFraction = 0.78f,
                colour = solid,
            )
            drawRing(
                angle = inner.floatValue,
                blocks = 16,
                duty = 0.50f,
                outerFraction = 0.73f,
                innerFraction = 0.60f,
                colour = lerp(solid, Color.Black, 0.32f),
            )
        }
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = shown?.note?.name.orEmpty(),
                color = (if (inTune) primary else MaterialTheme.colorScheme.onSurface).copy(alpha = presence),
                fontSize = 88.sp,
                fontWeight = FontWeight.Light,
                textAlign = TextAlign.Center,
            )
        }
    }
}

private const val TAU = 2f * PI.toFloat()

// The farthest a block may move in one frame, as a fraction of a block.
private const val READABLE_BLOCK_STEP = 1f / 3f
/**
 * These block counts must match the blocks passed to drawRing, or the cap no longer fits what is
 * drawn.
 */
private const val OUTER_BLOCKS = 14
private const val INNER_BLOCKS = 16
private const val OUTER_DUTY = 0.68f
private const val INNER_DUTY = 0.50f

// Highest turns per second at which neither ring moves more than READABLE_BLOCK_STEP of a block in
// one frame; unlimited on the first frame.
private fun limitFor(lastFrameNs: Long, frameNs: Long): Float {
    val dt = (frameNs - lastFrameNs) / 1_000_000_000f
    // A zero lastFrameNs means no earlier frame, and a non-positive dt would divide by zero, so no
    // cap applies and a first reading always locks. At 60 fps (dt ≈ 0.0167 s) the outer limit is
    // 1/3 / (14 × 0.0167) ≈ 1.43 and the inner is 1/3 / (32 × 0.0167) = 0.625, so the cap is 0.625
    // turns per second.
    if (lastFrameNs == 0L || dt <= 0f) return Float.MAX_VALUE
    return min(
        READABLE_BLOCK_STEP / (OUTER_BLOCKS * dt),
        READABLE_BLOCK_STEP / (2 * INNER_BLOCKS * dt), // the inner ring turns twice as fast
    )
}

private fun DrawScope.drawRing(
    angle: Float,
    blocks: Int,
    duty: Float,
    outerFraction: Float,
    innerFraction: Float,
    colour: Color,
) {
    val centre = Offset(size.width / 2, size.height / 2)
    // Both radii come from the shorter side, so the rings always fit inside the canvas.
    val outerR = minOf(size.width, size.height) / 2 * outerFraction
    val innerR = minOf(size.width, size.height) / 2 * innerFraction
    val step = TAU / blocks
    // With 14 blocks at a duty of 0.68, each block covers about 17.5° of every 25.7° step.
    val span = step * duty
    repeat(blocks) { i ->
        val start = angle + i * step
        val path = Path().apply {
            // Each block is a four-sided shape with straight edges between the two radii, not a
            // true arc.
            moveTo(centre.x + cos(start) * outerR, centre.y + sin(start) * outerR)
            lineTo(centre.x + cos(start + span) * outerR, centre.y + sin(start + span) * outerR)
            lineTo(centre.x + cos(start + span) * innerR, centre.y + sin(start + span) * innerR)
            lineTo(centre.x + cos(start) * innerR, centre.y + sin(start) * innerR)
            close()
        }
        drawPath(path, colour)
    }
}
