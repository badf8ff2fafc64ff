/*
 * String callback that passes its text to the view model's createFolder.
 */
package de.pellato.recorder

internal class MainActivity_onCreate_1_2_36_3_1_19_1(private val receiver: RecorderViewModel) :
    (String) -> Unit {
    override fun invoke(p1: String) = receiver.createFolder(p1)
}
