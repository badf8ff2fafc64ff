/*
 * TunerDisplay callback that passes its value to the view model's setTunerDisplay.
 */
package de.pellato.recorder

internal class MainActivity_onCreate_1_2_36_3_1_34_1(private val receiver: RecorderViewModel) :
    (TunerDisplay) -> Unit {
    override fun invoke(p1: TunerDisplay) = receiver.setTunerDisplay(p1)
}
