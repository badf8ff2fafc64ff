package de.pellato.recorder.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.pellato.recorder.LevelTest
import de.pellato.recorder.R
import java.util.Locale

@Composable
private fun LevelTestContent(test: LevelTest, level: Int?, onRetest: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            stringResource(R.string.level_body),
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(20.dp))
        LevelMeter(test.heard)
        Spacer(Modifier.height(20.dp))
        Text(
            test.peakDb?.let { stringResource(R.string.level_peak, "%.0f".format(Locale.getDefault(), it)) }
                ?: stringResource(R.string.level_listening),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(Modifier.height(4.dp))
        // Suggested gain: none heard, already loud enough, too quiet to fix, or a usable boost
        Text(
            when {
                // Checks run in order, so null and 0 are handled before the 24 threshold is
                // compared.
                level == null -> stringResource(R.string.level_nothing_heard)
                level == 0    -> stringResource(R.string.level_loud_enough)
                level >= 24   -> stringResource(R.string.level_very_quiet)
                else          -> stringResource(R.string.level_quiet, level)
            },
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall,
        )
        // Retesting is offered only once a peak has been measured.
        if (test.peakDb != null) {
            TextButton(onClick = onRetest) {
                Text(stringResource(R.string.level_retest))
            }
        }
    }
}

@Composable
private fun LevelTestConfirmButton(onClick: () -> Unit, level: Int?) {
    // Confirming stays disabled until a gain has been worked out. A level of 0 shows the keep-zero
    // label. Unlike the body text, levels of 24 or more still show the record-at label with that
    // number.
    TextButton(onClick = onClick, enabled = level != null) {
        Text(
            level?.takeIf { it != 0 }?.let { stringResource(R.string.level_record_at, it) }
                ?: stringResource(R.string.level_keep_zero),
        )
    }
}

@Composable
private fun LevelTestDismissButton(onClick: () -> Unit) {
    TextButton(onClick = onClick) { Text(stringResource(R.string.level_cancel)) }
}

/** The title wordmark, drawn as a faint watermark. */
@Composable
private fun TitleWordmark(modifier: Modifier = Modifier) {
  Image(
    painter = painterResource(R.drawable.title_wordmark),
    contentDescription = null,
    modifier = modifier.aspectRatio(51f / 62f),
    contentScale = ContentScale.Fit,
    alpha = 0.16f,
  )
}
