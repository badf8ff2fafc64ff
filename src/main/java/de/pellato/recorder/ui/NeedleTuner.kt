package de.pellato.recorder.ui

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import de.pellato.recorder.audio.Tuning

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * A tuning-needle gauge: a sweeping arc of marks with a needle that springs
 * toward the performed pitch's cents reading, directional arrows that fill with
 * severity, and the note name + cents readout in the middle. In tune lights the
 * in-tune zone and the readout in the accent color.
 */
@Composable
fun NeedleTuner(
    reading: Tuning.Reading?,
    modifier: Modifier = Modifier,
) {
    // Hold the last reading so the face fades out instead of vanishing the instant the
    // singer stops.
    val last = remember { mutableStateOf<Tuning.Reading?>(null) }
    // Writing during composition keeps the latest non-null reading. While a null reading fades
    // out, the note, cents and needle stay frozen at their last values.
    if (reading != null) last.value = reading
    val shown = reading ?: last.value

    // Clamped to ±50¢ so the needle never swings past the arc ends. With no reading yet, it rests
    // at 0.
    val cents by animateFloatAsState(
        targetValue = (shown?.cents ?: 0.0).coerceIn(-HALF_SCALE, HALF_SCALE).toFloat(),
        // Damped spring: the needle settles onto the pitch without hunting.
        animationSpec = spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = Spring.StiffnessMediumLow),
        label = "needle",
    )
    // Fade-in is quick and fade-out slower (180 vs 650 ms), so short gaps between notes don't
    // flicker.
    val presence by animateFloatAsState(
        targetValue = if (reading != null) 1f else 0f,
        animationSpec = tween(if (reading != null) FADE_IN_MS else FADE_OUT_MS),
        label = "presence",
    )

    val colors = MaterialTheme.colorScheme
    val faceColor = colors.onSurfaceVariant
    val ink = colors.onSurface
    val accent = colors.primary
    // Taken from the held reading, so the in-tune highlight lasts through the fade-out.
    val inTune = shown?.inTune == true

    Box(modifier.fillMaxSize()) {
        Canvas(Modifier.fillMaxSize()) {
            drawFace(faceColor, accent, inTune, presence)
            drawNeedle(cents, ink.copy(alpha = ink.alpha * presence))
            drawArrows(cents, presence, accent, faceColor)
        }
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = shown?.note?.name ?: "",
                color = (if (inTune) accent else ink).copy(alpha = presence),
                fontSize = 64.sp,
                fontWeight = FontWeight.Light,
                textAlign = TextAlign.Center,
            )
            Text(
                shown?.let { "%+.1f".format(it.cents) } ?: "",
                color = (if (inTune) accent else colors.onSurfaceVariant).copy(alpha = presence),
                style = MaterialTheme.typography.titleMedium,
            )
        }
    }
}

/** The face panel: control-shaped, on the waveform panel background, with the gauge centered. */
@Composable
fun TunerFacePanel(modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) {
    val shape = controlShape
    BoxWithConstraints(
        modifier.clip(shape).background(MaterialTheme.colorScheme.waveformPanel),
        contentAlignment = Alignment.Center,
    ) {
        // Largest aspect-locked face that fits the panel, centered.
        Box(
            Modifier
                .width(minOf(maxWidth, maxHeight * TunerFaceAspect))
                .aspectRatio(TunerFaceAspect),
        ) { content() }
    }
}

/** The dial arc, the in-tune zone and the tick marks. */
private fun DrawScope.drawFace(faceColor: Color, accent: Color, inTune: Boolean, presence: Float) {
    val pivot = pivot()
    val radius = radius()

    // The dial: a faint arc through every cent.
    val arc = Path()
    var step = -HALF_SCALE
    var first = true
    // Steps from −50 to 50 inclusive, giving 101 points. The small tolerance keeps the last point
    // from being dropped.
    while (step <= HALF_SCALE + 0.001) {
        pointAt(pivot, radius, step.toFloat()).let { if (first) arc.moveTo(it.x, it.y) else arc.lineTo(it.x, it.y) }
        first = false
        step += 1.0
    }
    drawPath(arc, faceColor.copy(alpha = 0.35f), style = Stroke(1.5.dp.toPx()))

    // In-tune zone (±2 cents) marked on the arc.
    val zone = Path()
    var cents = -2.0
    first = true
    // −2 to 2 in half-cent steps gives 9 points.
    while (cents <= 2.001) {
        pointAt(pivot, radius, cents.toFloat()).let { if (first) zone.moveTo(it.x, it.y) else zone.lineTo(it.x, it.y) }
        first = false
        cents += 0.5
    }
    drawPath(
        zone,
        color = if (inTune) accent.copy(alpha = presence) else faceColor.copy(alpha = 0.5f),
        style = Stroke(5.dp.toPx(), cap = StrokeCap.Round),
    )

    // Tick marks every 10 cents, long at the centre and at both ends.
    for (index in -5..5) {
        // Despite the name, this value is passed as cents: index −5..5 gives ticks at −50..50¢.
        // Kotlin's −5 % 5 is 0, so both ends get long ticks.
        val angle = index * 10f
        val centre = index == 0
        val outer = radius - (if (centre || index % 5 == 0) TICK_LONG else TICK_SHORT).toPx()
        drawLine(
            color = if (centre) faceColor else faceColor.copy(alpha = 0.25f * presence + 0.45f),
            start = pointAt(pivot, radius, angle),
            end = pointAt(pivot, outer, angle),
            strokeWidth = (if (centre) 3.dp else 1.5.dp).toPx(),
            cap = StrokeCap.Round,
        )
    }
}

/** The needle: a line from behind the pivot to just past the arc, with a dot on the pivot. */
private fun DrawScope.drawNeedle(cents: Float, ink: Color) {
    val pivot = pivot()
    val tip = pointAt(pivot, radius() + NEEDLE_OVERSHOOT.toPx(), cents)
    // A negative radius places the tail on the opposite side of the pivot from the tip.
    val tail = pointAt(pivot, -NEEDLE_TAIL.toPx(), cents)
    drawLine(ink, start = tail, end = tip, strokeWidth = 2.dp.toPx(), cap = StrokeCap.Round)
    drawCircle(ink, radius = 4.dp.toPx(), center = pivot)
}

/** Directional arrows near the bottom corners of the face: the active one brightens
 *  the further the pitch is off. */
private fun DrawScope.drawArrows(cents: Float, presence: Float, accent: Color, marks: Color) {
    // Full brightness at 12¢ off or more. For example, 6¢ sharp at full presence gives 0.5.
    val severity = (abs(cents) / 12f).coerceIn(0f, 1f) * presence
    val y = size.height * 0.8f
    val inset = size.width * 0.11f
    val tip = size.width * 0.045f
    val arrowH = size.height * 0.055f
    // The left arrow points left and lights when sharp; the right one points right and lights when flat.
    arrow(accent, severity, presence, marks, tip, y, arrowH, inset, left = true, active = cents > 2)
    arrow(accent, severity, presence, marks, tip, y, arrowH, size.width - inset, left = false, active = cents < -2)
}

private fun DrawScope.arrow(
    accent: Color,
    severity: Float,
    presence: Float,
    marks: Color,
    tip: Float,
    y: Float,
    arrowH: Float,
    x: Float,
    left: Boolean,
    active: Boolean,
) {
    val dir = if (left) -1f else 1f
    val path = Path().apply {
        // Triangle with its tip `tip` ahead of x and a base half that far behind, so it is 1.5 ×
        // tip long and arrowH tall.
        moveTo(x + dir * tip, y)
        lineTo(x - dir * tip * 0.5f, y - arrowH / 2)
        lineTo(x - dir * tip * 0.5f, y + arrowH / 2)
        close()
    }
    drawPath(
        path,
        color = if (active) {
            // Alpha ranges from 0.35 to 1.0, then fades with presence. Inactive arrows ignore
            // presence.
            accent.copy(alpha = (0.35f + 0.65f * severity) * presence)
        } else {
            marks.copy(alpha = 0.18f)
        },
    )
}

// All geometry derives from the canvas size, so the whole face — pivot, arc, marks,
// and the arrows — scales together.
private fun DrawScope.pivot() = Offset(size.width / 2f, size.height * 0.94f)
private fun DrawScope.radius() = size.height * 0.78f

/** Maps cents to canvas: 0¢ straight up, ±50¢ at the arc ends. */
private fun pointAt(pivot: Offset, radius: Float, cents: Float): Offset {
    val sweep = cents / HALF_SCALE.toFloat() * HALF_SWEEP_RADIANS
    // Subtracting a quarter turn puts 0¢ straight up. Screen y grows downward, so positive cents
    // swing clockwise to the right of centre.
    val angle = sweep - (Math.PI / 2).toFloat()
    return Offset(
        x = pivot.x + cos(angle) * radius,
        y = pivot.y + radius * sin(angle),
    )
}

/**
 * The panel picks width = min(maxWidth, maxHeight × 1.2). For example, a 300×200 panel gives a
 * 240×200 face.
 */
const val TunerFaceAspect = 1.2f
private const val HALF_SCALE = 50.0
private const val HALF_SWEEP_RADIANS = 0.6632251f
private const val FADE_IN_MS = 180
private const val FADE_OUT_MS = 650
private val TICK_LONG = 14.dp
private val TICK_SHORT = 8.dp
private val NEEDLE_OVERSHOOT = 6.dp
private val NEEDLE_TAIL = 14.dp
