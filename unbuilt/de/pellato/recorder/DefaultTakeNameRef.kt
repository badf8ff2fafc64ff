/*
 * Exposes a bound RecorderViewModel's defaultTakeName as a parameterless function; each invoke
 * calls it afresh and returns its String.
 */
package de.pellato.recorder

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class DefaultTakeNameRef(receiver: Any) : FunctionReferenceImpl(
        0, receiver, RecorderViewModel::class.java, "defaultTakeName", "defaultTakeName()Ljava/lang/String;", 0),
    Function0<String> {
    override fun invoke(): String = (receiver as RecorderViewModel).defaultTakeName()
}
