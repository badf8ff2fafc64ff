package de.pellato.recorder.ui

import androidx.annotation.StringRes
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.util.Locale
import kotlin.math.abs

/** A wide button of the record screen; [primary] ones are outlined, the others filled with [color]. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun BigButton(
    label: String,
    icon: ImageVector?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier.fillMaxWidth(),
    color: Color = MaterialTheme.colorScheme.primary,
    enabled: Boolean = true,
    primary: Boolean = false,
    onLongClick: (() -> Unit)? = null,
) {
    val fill = if (primary) MaterialTheme.colorScheme.surfaceVariant else color
    val ink = if (primary) MaterialTheme.colorScheme.onSurfaceVariant else Color.White
    Surface(
        shape = controlShape,
        color = if (enabled) fill else fill.copy(alpha = 0.38f),
        contentColor = ink,
        modifier = modifier
            .height(64.dp)
            .clip(controlShape)
            .combinedClickable(enabled = enabled, onClick = onClick, onLongClick = onLongClick),
    ) {
        Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            icon?.let { Icon(it, null); Spacer(Modifier.width(8.dp)) }
            Text(label, style = MaterialTheme.typography.titleMedium)
        }
    }
}

/** The input level scrolling by as bars; red while [recording], dim for a [lookahead]. */
@Composable
fun LiveWaveform(level: Float, recording: Boolean, hasTake: Boolean, lookahead: Boolean, modifier: Modifier = Modifier) {
    val history = remember { mutableStateListOf<Float>() }
    LaunchedEffect(level) {
        history.add(level)
        if (history.size > 120) history.removeAt(0)
    }
    val color = when {
        recording -> MaterialTheme.colorScheme.record
        lookahead -> MaterialTheme.colorScheme.onSurface.copy(alpha = 0.35f)
        hasTake -> MaterialTheme.colorScheme.primary
        else -> MaterialTheme.colorScheme.onSurface.copy(alpha = 0.15f)
    }
    Canvas(modifier) {
        val mid = size.height / 2
        drawLine(color.copy(alpha = 0.4f), Offset(0f, mid), Offset(size.width, mid), 2f)
        val step = size.width / 120
        history.forEachIndexed { i, v ->
            val h = v.coerceIn(0f, 1f) * mid
            val x = size.width - (history.size - i) * step
            drawLine(color, Offset(x, mid - h), Offset(x, mid + h), step * 0.6f)
        }
    }
}

/** A horizontal bar of [level] (0..1). */
@Composable
fun LevelMeter(level: Float, modifier: Modifier = Modifier) {
    Box(
        modifier.fillMaxWidth().height(12.dp).clip(CircleShape)
            .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f)),
    ) {
        Box(Modifier.fillMaxWidth(level.coerceIn(0f, 1f)).fillMaxHeight().background(MaterialTheme.colorScheme.primary))
    }
}

/** One cell of the take settings: a small label over its value; [muted] dims the value. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SettingCell(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
    muted: Boolean = false,
    readOnly: Boolean = false,
) {
    Column(
        modifier.clip(controlShape)
            .combinedClickable(enabled = !readOnly && onClick != null, onClick = { onClick?.invoke() }, onLongClick = onLongClick)
            .padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(
            value,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = if (muted) 0.5f else 1f),
            textAlign = TextAlign.Center,
        )
    }
}

/** The thin line between setting cells. */
@Composable
fun CellDivider() = VerticalDivider(Modifier.height(32.dp))

/** The thin line between list rows. */
@Composable
fun RowDivider() = HorizontalDivider(Modifier.padding(horizontal = 16.dp))

/** A quiet centred note, such as an empty list's. */
@Composable
fun Hint(text: String, modifier: Modifier = Modifier) {
    Box(modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
        Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
    }
}

/** The icon of a stepper button. */
@Composable
fun RepeatIcon(icon: ImageVector) = Icon(icon, null, Modifier.size(20.dp))

/** One paragraph of the about page. */
@Composable
fun AboutBody(@StringRes text: Int) {
    Text(stringResource(text), style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(vertical = 8.dp))
}

/** "m:ss" (or "h:mm:ss"); with [signed], a negative time, such as the count-in's, gets a minus. */
fun formatDuration(ms: Long, signed: Boolean = false): String {
    val sign = if (signed && ms < 0) "-" else ""
    val total = abs(ms) / 1000
    val h = total / 3600
    val m = total / 60 % 60
    val s = total % 60
    return if (h > 0) String.format(Locale.ROOT, "%s%d:%02d:%02d", sign, h, m, s)
    else String.format(Locale.ROOT, "%s%d:%02d", sign, m, s)
}

/**
 * The position in beats of [offsetMs] at [bpm], advanced smoothly between updates while [running].
 */
@Composable
fun rememberBeatPosition(offsetMs: Long, running: Boolean, bpm: Int): Float {
    var beats by remember { mutableFloatStateOf(0f) }
    LaunchedEffect(offsetMs, running, bpm) {
        val start = withFrameMillis { it }
        do {
            val now = withFrameMillis { it }
            val ms = offsetMs + if (running) now - start else 0
            beats = ms * bpm / 60_000f
        } while (running)
    }
    return beats
}
