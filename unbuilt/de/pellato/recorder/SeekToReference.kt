/*
 * One-argument function value bound to a view model, and each call passes its Long argument to
 * seekTo.
 */
package de.pellato.recorder

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SeekToReference(
    vm: RecorderViewModel,
) : FunctionReferenceImpl(1, vm, RecorderViewModel::class.java,
    "seekTo", "seekTo(J)V", 0),
    Function1<Long, Unit> {

    override fun invoke(p1: Long) = (receiver as RecorderViewModel).seekTo(p1)
}
