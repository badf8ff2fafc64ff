package de.pellato.recorder.audio

/** Everything the recorder UI needs to draw itself. */
data class RecorderState(
    val phase: RecordPhase = RecordPhase.IDLE,
    /** Recording time so far, or the length of the take on hand (0 = no take). */
    val elapsedMs: Long = 0L,
    /** Current input level, 0..1 — the recording VU meter. */
    val level: Float = 0f,
    /** Beats of the pre-roll left; 0 outside it. */
    val countInBeatsLeft: Int = 0,
    /** Milliseconds until recording actually starts; 0 once it is rolling. */
    val countInRemainingMs: Long = 0L,
    val error: String? = null,
    /** The last click of the first bar has been written — recording may begin. */
    val countInSettled: Boolean = true,
    /** No latency figure is known for the click. */
    val clickTimingUnknown: Boolean = false,
) {
    /** There is a take to play back or share. */
    val hasTake: Boolean get() = elapsedMs > 0L
}
