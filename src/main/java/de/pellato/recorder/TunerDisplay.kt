package de.pellato.recorder

/**
 * Display style of the tuner: a needle meter or a strobe.
 */
enum class TunerDisplay { NEEDLE, STROBE }
