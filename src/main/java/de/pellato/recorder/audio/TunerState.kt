package de.pellato.recorder.audio

/** One frame's worth of tuner output for the screen. */
data class TunerState(
    val reading: Tuning.Reading? = null,
    val rings: Strobe.Rings? = null,
    val listening: Boolean = false,
    val micUnavailable: Boolean = false,
)
