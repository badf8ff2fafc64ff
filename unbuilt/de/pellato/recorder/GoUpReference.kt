/*
 * Bound function value that takes no arguments and calls moveGoUp on the given view model.
 */
package de.pellato.recorder

import kotlin.jvm.internal.FunctionReferenceImpl

internal class GoUpReference(
    vm: RecorderViewModel,
) : FunctionReferenceImpl(0, vm, RecorderViewModel::class.java,
    "moveGoUp", "moveGoUp()V", 0),
    Function0<Unit> {

    override fun invoke() = (receiver as RecorderViewModel).moveGoUp()
}
