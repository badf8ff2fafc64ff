/*
 * Marks one take as the rename target by writing two shared mutable states on click.
 */
package de.pellato.recorder.ui

import androidx.compose.runtime.MutableState
import de.pellato.recorder.storage.Take

/** Requests the rename dialog for [take], prefilled with its name without the extension. */
private class TakeRenameClick(
    private val take: Take,
    private val renaming: MutableState<String?>,
    private val renamingName: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        renaming.value = take.uri.toString()
        // Cuts at the last dot only, so "a.b.wav" becomes "a.b" and a name without any dot stays
        // whole.
        renamingName.value = take.name.substringBeforeLast('.')
    }
}
