/*
 * Packages a RecorderViewModel and its startLevelTest as a Function0, so it can be passed where a
 * no-argument callback is expected.
 */
package de.pellato.recorder

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class StartLevelTestRef(receiver: Any) : FunctionReferenceImpl(
        0, receiver, RecorderViewModel::class.java, "startLevelTest", "startLevelTest()V", 0),
    Function0<Unit> {
    override fun invoke() = (receiver as RecorderViewModel).startLevelTest()
}
