/*
 * Lists the settings screen's three tabs, each tied to the string resource for its label.
 */
package de.pellato.recorder.ui

import androidx.annotation.StringRes
import de.pellato.recorder.R

/** The settings screen's tabs. */
enum class SettingsTab(@StringRes val title: Int) {
    RECORDING(R.string.settings_tab_recording),
    SYSTEM(R.string.settings_tab_system),
    ABOUT(R.string.settings_tab_about),
}
