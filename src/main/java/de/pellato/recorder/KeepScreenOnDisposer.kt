/*
 * Holds a view and resets its keep-screen-on flag when Compose disposes the effect.
 */
package de.pellato.recorder

import android.view.View

import androidx.compose.runtime.DisposableEffectResult

/** Turns keep-screen-on off again when the effect is disposed. */
private class KeepScreenOnDisposer(private val view: View) : DisposableEffectResult {
    override fun dispose() {
        // Writes false unconditionally rather than restoring any earlier value.
        view.keepScreenOn = false
    }
}
