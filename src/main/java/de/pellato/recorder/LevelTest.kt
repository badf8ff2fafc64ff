package de.pellato.recorder

import kotlin.math.log10
import kotlin.math.roundToInt

/**
 * peak is a linear amplitude measured at gainDb; for example 0.5 (about -6 dB) at 6 dB gain
 * suggests 3 dB.
 */
data class LevelTest(
    val gainDb: Int,
    val peak: Float = 0f,
    val heard: Float = 0f,
) {
    // Peak level in dB, or null when the peak is too quiet to measure.
    val peakDb: Float?
        get() = if (peak <= 0.001f) null else 20f * log10(peak)

    // Gain that would bring the measured peak to TARGET_PEAK_DB, limited to 0..24 dB.
    val suggestedGainDb: Int?
        get() = peakDb?.let { (TARGET_PEAK_DB - (it - gainDb)).roundToInt().coerceIn(0, MAX_INPUT_GAIN_DB) }

    companion object {
        const val TARGET_PEAK_DB = -9f
    }
}
