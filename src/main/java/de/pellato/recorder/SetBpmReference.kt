/*
 * Hands out vm.setBpm as a bound (Int) -> Unit function reference.
 */
package de.pellato.recorder

internal fun setBpmReference(vm: RecorderViewModel): (Int) -> Unit = vm::setBpm
