package de.pellato.recorder

/** Die Tabs in ihrer Reihenfolge. */
internal val TABS = listOf(Screen.RECORD, Screen.LIBRARY, Screen.TUNER)
