/*
 * Int callback that passes its value to the view model's setBeatsPerBar.
 */
package de.pellato.recorder

internal class MainActivity_onCreate_1_2_36_3_1_39_1(private val receiver: RecorderViewModel) :
    (Int) -> Unit {
    override fun invoke(p1: Int) = receiver.setBeatsPerBar(p1)
}
