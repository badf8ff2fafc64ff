/*
 * Bound no-argument function value that forwards each call to cancelMove on the view model it was
 * built with.
 */
package de.pellato.recorder

import kotlin.jvm.internal.FunctionReferenceImpl

internal class CancelMoveReference(
    vm: RecorderViewModel,
) : FunctionReferenceImpl(0, vm, RecorderViewModel::class.java,
    "cancelMove", "cancelMove()V", 0),
    Function0<Unit> {

    override fun invoke() = (receiver as RecorderViewModel).cancelMove()
}
