/*
 * Bundles a receiver with cancelMove as a no-argument function; the base class holds arity 0, the
 * owner, the name and the JVM signature.
 */
package de.pellato.recorder

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class CancelMoveRef(receiver: Any) : FunctionReferenceImpl(
        0, receiver, RecorderViewModel::class.java, "cancelMove", "cancelMove()V", 0),
    Function0<Unit> {
    override fun invoke() = (receiver as RecorderViewModel).cancelMove()
}
