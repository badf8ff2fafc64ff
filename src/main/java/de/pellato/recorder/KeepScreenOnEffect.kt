package de.pellato.recorder

import android.view.View

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect

/** Hält den Bildschirm an, bis der Effekt verlassen wird. */
@Composable
internal fun KeepScreenOnEffect(view: View) {
    // Keyed on view: a new view first clears the old view's flag.
    DisposableEffect(view) {
        view.keepScreenOn = true
        onDispose { view.keepScreenOn = false }
    }
}
