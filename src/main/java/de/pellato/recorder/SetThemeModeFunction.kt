/*
 * Forwards the chosen ThemeMode to RecorderViewModel.setThemeMode as a single-argument function
 * value.
 */
package de.pellato.recorder

internal class SetThemeModeFunction(private val viewModel: RecorderViewModel) : (ThemeMode) -> Unit {
    override fun invoke(mode: ThemeMode) = viewModel.setThemeMode(mode)
}
