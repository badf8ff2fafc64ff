/*
 * Callback that forwards a Boolean flag to the view model's setStarredFirst.
 */
package de.pellato.recorder

internal class MainActivity_onCreate_1_2_36_3_1_44_1(private val receiver: RecorderViewModel) :
    (Boolean) -> Unit {
    override fun invoke(p1: Boolean) = receiver.setStarredFirst(p1)
}
