package de.pellato.recorder

/** Max input gain, in dB. */
const val MAX_INPUT_GAIN_DB = 24
