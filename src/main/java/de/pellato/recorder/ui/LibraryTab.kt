package de.pellato.recorder.ui

import de.pellato.recorder.R

/** Tabs of the library screen, each with its title string resource. */
enum class LibraryTab(val title: Int) {
    /**
     * title holds a string resource id, not display text.
     */
    ALL(R.string.library_tab_all),
    STARRED(R.string.library_tab_starred),
}
