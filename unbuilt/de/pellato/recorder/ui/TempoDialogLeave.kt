package de.pellato.recorder.ui

import androidx.compose.runtime.MutableState

/** Reference to the tempo dialog's leave handler, bound to the dialog's callbacks and state. */
internal class TempoDialogLeave(
    private val onSetPreview: (Boolean) -> Unit,
    private val onDismiss: () -> Unit,
    private val typing: MutableState<Boolean>,
    private val onSetBpm: (Int) -> Unit,
    private val typed: MutableState<String>,
    private val previewing: MutableState<Boolean>
) : () -> Unit {
    /**
     * As an instance, it can be passed anywhere a () -> Unit is expected.
     */
    override fun invoke() {
        tempoDialogLeave(onSetPreview, onDismiss, typing, onSetBpm, typed, previewing)
    }
}
