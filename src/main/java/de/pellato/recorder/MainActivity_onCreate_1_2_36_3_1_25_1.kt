/*
 * No-argument callback that calls loadStarred on the held view model.
 */
package de.pellato.recorder

internal class MainActivity_onCreate_1_2_36_3_1_25_1(private val receiver: RecorderViewModel) :
    () -> Unit {
    override fun invoke() = receiver.loadStarred()
}
