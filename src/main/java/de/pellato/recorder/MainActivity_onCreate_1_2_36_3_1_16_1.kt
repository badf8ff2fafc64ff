/*
 * Supplier returning whatever defaultTakeName on the held view model returns.
 */
package de.pellato.recorder

internal class MainActivity_onCreate_1_2_36_3_1_16_1(private val receiver: RecorderViewModel) :
    () -> String {
    override fun invoke(): String = receiver.defaultTakeName()
}
