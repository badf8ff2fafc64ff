/*
 * Take callback that calls share on the held MainActivity, not on the view model.
 */
package de.pellato.recorder

import de.pellato.recorder.storage.Take

internal class MainActivity_onCreate_1_2_36_3_1_22_1(private val receiver: MainActivity) :
    (Take) -> Unit {
    override fun invoke(p1: Take) = receiver.share(p1)
}
