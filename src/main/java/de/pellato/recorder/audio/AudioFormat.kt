package de.pellato.recorder.audio

/**
 * Audio encoding. [mime] is the MIME type, [extension] the file suffix and [label] the short
 * display name.
 */
enum class AudioFormat(val mime: String, val extension: String, val label: String) {
    FLAC("audio/flac", "flac", "FLAC"),
    /**
     * The MIME string here matches RIFF_WAVE_MIME in Flac.kt.
     */
    WAV("audio/x-wav", "wav", "WAV"),
}
