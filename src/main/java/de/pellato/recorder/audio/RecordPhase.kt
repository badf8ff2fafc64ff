package de.pellato.recorder.audio

/**
 * Where the recorder is in a take.
 */
enum class RecordPhase { IDLE, COUNT_IN, RECORDING, PAUSED }
