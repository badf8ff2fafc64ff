/*
 * Hands the entered name string to saveTake through a Function1 wrapper.
 */
package de.pellato.recorder

private class SaveTakeRef(private val viewModel: RecorderViewModel) : Function1<String, Unit> {
    override fun invoke(name: String) {
        viewModel.saveTake(name)
    }
}
