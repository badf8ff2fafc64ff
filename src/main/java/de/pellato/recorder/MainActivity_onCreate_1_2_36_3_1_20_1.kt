/*
 * Two-argument callback passing a document Uri and a name, in that order, to the view model's
 * renameDocument.
 */
package de.pellato.recorder

import android.net.Uri

internal class MainActivity_onCreate_1_2_36_3_1_20_1(private val receiver: RecorderViewModel) :
    (Uri, String) -> Unit {
    override fun invoke(p1: Uri, p2: String) = receiver.renameDocument(p1, p2)
}
