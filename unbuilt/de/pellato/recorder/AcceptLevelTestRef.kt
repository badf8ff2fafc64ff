/*
 * Wraps a RecorderViewModel as a zero-argument callback that runs acceptLevelTest on it.
 */
package de.pellato.recorder

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class AcceptLevelTestRef(receiver: Any) : FunctionReferenceImpl(
        0, receiver, RecorderViewModel::class.java, "acceptLevelTest", "acceptLevelTest()V", 0),
    Function0<Unit> {
    /**
     * The receiver must be a RecorderViewModel, or the cast throws.
     */
    override fun invoke() = (receiver as RecorderViewModel).acceptLevelTest()
}
