/*
 * Callback that forwards a Boolean flag to the view model's setSaveAsFlac.
 */
package de.pellato.recorder

internal class MainActivity_onCreate_1_2_36_3_1_43_1(private val receiver: RecorderViewModel) :
    (Boolean) -> Unit {
    override fun invoke(p1: Boolean) = receiver.setSaveAsFlac(p1)
}
