/*
 * Adapts setThemeMode into a Function1 object that forwards each chosen mode unchanged.
 */
package de.pellato.recorder

private class SetThemeModeRef(private val viewModel: RecorderViewModel) : Function1<ThemeMode, Unit> {
    override fun invoke(mode: ThemeMode) {
        viewModel.setThemeMode(mode)
    }
}
