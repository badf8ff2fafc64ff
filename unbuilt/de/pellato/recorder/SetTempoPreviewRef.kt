/*
 * Bound one-argument function that forwards a Boolean to setTempoPreview; arity 1 and the (Z)V
 * signature describe that shape.
 */
package de.pellato.recorder

import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class SetTempoPreviewRef(receiver: Any) : FunctionReferenceImpl(
        1, receiver, RecorderViewModel::class.java, "setTempoPreview", "setTempoPreview(Z)V", 0),
    Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) = (receiver as RecorderViewModel).setTempoPreview(p1)
}
