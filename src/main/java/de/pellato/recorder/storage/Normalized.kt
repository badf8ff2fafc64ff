package de.pellato.recorder.storage

/** A take paired with its normalization gain in dB. */
data class Normalized(val take: Take, val gainDb: Float)
