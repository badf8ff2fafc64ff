/*
 * Holds a RecorderViewModel and calls toggleCurrent on it when invoked; arity 0 and the trailing 0
 * flag go to the base class.
 */
package de.pellato.recorder

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class ToggleCurrentRef(receiver: Any) : FunctionReferenceImpl(
        0, receiver, RecorderViewModel::class.java, "toggleCurrent", "toggleCurrent()V", 0),
    Function0<Unit> {
    override fun invoke() = (receiver as RecorderViewModel).toggleCurrent()
}
