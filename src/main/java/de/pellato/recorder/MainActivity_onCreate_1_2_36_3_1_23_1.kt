/*
 * Callback that hands a list of Uris to startMove on the held view model.
 */
package de.pellato.recorder

import android.net.Uri

internal class MainActivity_onCreate_1_2_36_3_1_23_1(private val receiver: RecorderViewModel) :
    (List<Uri>) -> Unit {
    override fun invoke(p1: List<Uri>) = receiver.startMove(p1)
}
