/*
 * No-argument callback that calls closeSearch with both the held view model and the searchOpen
 * state holder, so the call can reach the shared search-open flag as well.
 */
package de.pellato.recorder

import androidx.compose.runtime.MutableState

internal class CloseSearchFunction(private val vm: RecorderViewModel, private val searchOpen: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() = closeSearch(vm, searchOpen)
}
