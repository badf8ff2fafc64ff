package de.pellato.recorder

import kotlinx.coroutines.flow.FlowCollector

/** Surfaces the click-timing-unknown warning for each item it receives. */
internal class ClickTimingWarningCollector(
    private val model: RecorderViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(unknown: Boolean) {
        // The value is never read, so any item, true or false, sets the message.
        model._message.value = Message.Text(R.string.msg_click_timing_unknown)
    }
}
