/*
 * No-argument function value bound to a view model, and each invocation calls stopPlayback on that
 * instance.
 */
package de.pellato.recorder

import kotlin.jvm.internal.FunctionReferenceImpl

internal class StopPlaybackReference(
    vm: RecorderViewModel,
) : FunctionReferenceImpl(0, vm, RecorderViewModel::class.java,
    "stopPlayback", "stopPlayback()V", 0),
    Function0<Unit> {

    override fun invoke() = (receiver as RecorderViewModel).stopPlayback()
}
