/*
 * Keeps one column-scoped composable lambda that hands the about-body string resource to
 * AboutBody.
 */
package de.pellato.recorder.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import de.pellato.recorder.R

internal object ComposableSingletonsAboutScreen {
    val aboutBody: @Composable ColumnScope.() -> Unit = {
        AboutBody(R.string.about_body)
    }
}
