/*
 * Uri callback that passes the document Uri to the view model's deleteDocument.
 */
package de.pellato.recorder

import android.net.Uri

internal class MainActivity_onCreate_1_2_36_3_1_21_1(private val receiver: RecorderViewModel) :
    (Uri) -> Unit {
    override fun invoke(p1: Uri) = receiver.deleteDocument(p1)
}
