/*
 * Holds shared composable lambdas that each render one string resource as Text; three take a
 * RowScope receiver, as row content slots such as button labels do.
 */
package de.pellato.recorder.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.pellato.recorder.R

internal object ComposableSingletonsCommon {
    val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_cancel))
    }

    /**
     * Renders the same cancel string as cancelLabel, held as a separate lambda.
     */
    val noteCancelLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_cancel))
    }

    val noteSaveLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_save))
    }

    val notePlaceholder: @Composable () -> Unit = {
        Text(stringResource(R.string.note_placeholder))
    }
}
