/*
 * Int callback that passes its value straight to the view model's goTo.
 */
package de.pellato.recorder

internal class MainActivity_onCreate_1_2_36_3_1_18_1(private val receiver: RecorderViewModel) :
    (Int) -> Unit {
    override fun invoke(p1: Int) = receiver.goTo(p1)
}
