package de.pellato.recorder.audio

/**
 * How a recording's level is judged when it is normalised: by its peak or by its loudness.
 */
enum class NormalizeMode { PEAK, LOUDNESS }
