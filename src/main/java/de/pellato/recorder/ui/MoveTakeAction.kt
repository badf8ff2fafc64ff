/*
 * Callback that requests moving a single take by passing a one-element URI list to onMove.
 */
package de.pellato.recorder.ui

import android.net.Uri

import de.pellato.recorder.storage.Take

internal class MoveTakeAction(private val onMove: (List<Uri>) -> Unit, private val take: Take) :
    () -> Unit {
    override fun invoke() {
        onMove(listOf(take.uri))
    }
}
