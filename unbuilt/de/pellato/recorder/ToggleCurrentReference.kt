/*
 * No-argument function value bound to a view model, and invoking it calls toggleCurrent on that
 * instance.
 */
package de.pellato.recorder

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ToggleCurrentReference(
    vm: RecorderViewModel,
) : FunctionReferenceImpl(0, vm, RecorderViewModel::class.java,
    "toggleCurrent", "toggleCurrent()V", 0),
    Function0<Unit> {

    override fun invoke() = (receiver as RecorderViewModel).toggleCurrent()
}
