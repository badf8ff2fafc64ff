/*
 * Holds the MainActivity, not the view model, and forwards a take to its share method.
 */
package de.pellato.recorder

import de.pellato.recorder.storage.Take

internal class ShareFunction(private val activity: MainActivity) : (Take) -> Unit {
    override fun invoke(take: Take) = activity.share(take)
}
