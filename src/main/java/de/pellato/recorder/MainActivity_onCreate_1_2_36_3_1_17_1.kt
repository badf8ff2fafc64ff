/*
 * Callback taking a Folder and passing it unchanged to the view model's openFolder.
 */
package de.pellato.recorder

import de.pellato.recorder.storage.Folder

internal class MainActivity_onCreate_1_2_36_3_1_17_1(private val receiver: RecorderViewModel) :
    (Folder) -> Unit {
    override fun invoke(p1: Folder) = receiver.openFolder(p1)
}
