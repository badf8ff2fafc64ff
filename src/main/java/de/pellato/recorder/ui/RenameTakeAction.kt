/*
 * Marks a take for renaming by storing its URI string and its name cut at the last dot, so
 * "a.b.wav" becomes "a.b".
 */
package de.pellato.recorder.ui

import androidx.compose.runtime.MutableState

import de.pellato.recorder.storage.Take

internal class RenameTakeAction(
    private val take: Take,
    private val renaming: MutableState<String>,
    private val renamingName: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        renaming.value = take.uri.toString()
        // A name without a dot is kept whole.
        renamingName.value = take.name.substringBeforeLast('.')
    }
}
