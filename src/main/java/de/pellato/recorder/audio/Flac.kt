package de.pellato.recorder.audio

/**
 * MIME type for RIFF/WAVE audio.
 */
const val RIFF_WAVE_MIME = "audio/x-wav"
