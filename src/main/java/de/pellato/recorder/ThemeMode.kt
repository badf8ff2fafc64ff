package de.pellato.recorder

/**
 * App theme selection: follow the system, or force light or dark.
 */
enum class ThemeMode { SYSTEM, LIGHT, DARK }
