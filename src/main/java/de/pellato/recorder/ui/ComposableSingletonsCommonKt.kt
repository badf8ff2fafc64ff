package de.pellato.recorder.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.pellato.recorder.R

internal object `ComposableSingletons$CommonKt` {
    val `lambda$_1765927498`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_cancel))
    }

    /**
     * Same text as the lambda above, but a separate instance, so the two never compare as
     * identical.
     */
    val `lambda$1991445469`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_cancel))
    }

    val `lambda$207237880`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_save))
    }

    /**
     * Takes no RowScope receiver, unlike the lambdas above.
     */
    val `lambda$1158783447`: @Composable () -> Unit = {
        Text(stringResource(R.string.note_placeholder))
    }
}
