/*
 * Wraps setAudioMetronome of a bound RecorderViewModel as a function that takes a Boolean.
 */
package de.pellato.recorder

import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class SetAudioMetronomeRef(receiver: Any) : FunctionReferenceImpl(
        1, receiver, RecorderViewModel::class.java, "setAudioMetronome", "setAudioMetronome(Z)V", 0),
    Function1<Boolean, Unit> {
    /**
     * The Z in the signature marks the primitive boolean p1 that is forwarded here.
     */
    override fun invoke(p1: Boolean) = (receiver as RecorderViewModel).setAudioMetronome(p1)
}
