package de.pellato.recorder

import de.pellato.recorder.storage.Take

/** The take open in the player, with its waveform [peaks] once decoded. */
data class OpenTake(val take: Take, val peaks: FloatArray?, val loading: Boolean)
