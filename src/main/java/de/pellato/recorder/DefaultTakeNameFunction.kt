/*
 * Supplier returning whatever defaultTakeName on the held view model returns.
 */
package de.pellato.recorder

internal class DefaultTakeNameFunction(private val viewModel: RecorderViewModel) :
    () -> String {
    override fun invoke(): String = viewModel.defaultTakeName()
}
