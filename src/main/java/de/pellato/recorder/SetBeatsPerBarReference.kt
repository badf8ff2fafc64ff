/*
 * Hands out vm.setBeatsPerBar as a bound (Int) -> Unit function reference.
 */
package de.pellato.recorder

internal fun setBeatsPerBarReference(vm: RecorderViewModel): (Int) -> Unit = vm::setBeatsPerBar
