package de.pellato.recorder.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwitchColors
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import de.pellato.recorder.ThemeMode

private val Brand = Color(0xFF1E3A5F)
private val BrandLight = Color(0xFF9CC3F0)
private val Record = Color(0xFFD32F2F)
private val RecordDark = Color(0xFFFF6B6B)

private val LightColors = lightColorScheme(primary = Brand, secondary = Color(0xFF00838F))
private val DarkColors = darkColorScheme(primary = BrandLight, secondary = Color(0xFF4DD0E1))

/** The shape of buttons, cells and snackbars. */
val controlShape = RoundedCornerShape(12.dp)

/** Whether this mode shows the dark theme; [ThemeMode.SYSTEM] follows the system. */
@Composable
fun ThemeMode.isDark(): Boolean = when (this) {
    ThemeMode.SYSTEM -> isSystemInDarkTheme()
    ThemeMode.LIGHT -> false
    ThemeMode.DARK -> true
}

/** The colour of recording: the live timer and errors. */
val ColorScheme.record: Color get() = if (isDarkScheme) RecordDark else Record

/** The record button's band. */
val ColorScheme.recordBand: Color get() = record.copy(alpha = 0.85f)

/** The brand's fill, for stars, folders and the chosen option. */
val ColorScheme.brandFill: Color get() = if (isDarkScheme) BrandLight else Brand

private val ColorScheme.isDarkScheme: Boolean get() = background.luminance() < 0.5f

private fun Color.luminance() = 0.2126f * red + 0.7152f * green + 0.0722f * blue

/** The background of the waveform and tuner panels. */
val ColorScheme.waveformPanel: Color get() = surfaceVariant.copy(alpha = 0.5f)

/** Switches in the brand colour. */
@Composable
fun brandSwitchColors(): SwitchColors = SwitchDefaults.colors(checkedTrackColor = MaterialTheme.colorScheme.brandFill)

/** Buttons filled with the brand colour. */
@Composable
fun brandButtonColors(): ButtonColors = ButtonDefaults.buttonColors(
    containerColor = MaterialTheme.colorScheme.brandFill,
    contentColor = MaterialTheme.colorScheme.surface,
)

/** The app's theme in [themeMode]. */
@Composable
fun TitleTrackTheme(themeMode: ThemeMode, content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = if (themeMode.isDark()) DarkColors else LightColors, content = content)
}
