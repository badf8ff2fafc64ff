/*
 * No-argument callback that calls stopLevelTest on the held view model.
 */
package de.pellato.recorder

internal class MainActivity_onCreate_1_2_36_3_1_15_1(private val receiver: RecorderViewModel) :
    () -> Unit {
    override fun invoke() = receiver.stopLevelTest()
}
