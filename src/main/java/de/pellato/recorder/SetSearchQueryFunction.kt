/*
 * String callback that passes its text to the view model's setSearchQuery.
 */
package de.pellato.recorder

internal class SetSearchQueryFunction(private val viewModel: RecorderViewModel) :
    (String) -> Unit {
    override fun invoke(query: String) = viewModel.setSearchQuery(query)
}
