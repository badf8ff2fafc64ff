/*
 * Function mapping a Uri to the String that the view model's starKey returns.
 */
package de.pellato.recorder

import android.net.Uri

internal class MainActivity_onCreate_1_2_36_3_1_24_1(private val receiver: RecorderViewModel) :
    (Uri) -> String? {
    override fun invoke(p1: Uri): String? = receiver.starKey(p1)
}
