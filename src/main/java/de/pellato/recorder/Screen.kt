package de.pellato.recorder

/** Top-level destinations with their title string resources. */
internal enum class Screen(val title: Int) {
    /**
     * Declaration order sets each entry's ordinal and the order of entries.
     */
    RECORD(R.string.screen_record),
    LIBRARY(R.string.screen_library),
    TUNER(R.string.screen_tuner),
    SETTINGS(R.string.screen_settings),
    PLAYER(R.string.screen_player),
}
