/*
 * Hands out vm.setVisualMetronome as a bound (Boolean) -> Unit function reference.
 */
package de.pellato.recorder

internal fun setVisualMetronomeReference(vm: RecorderViewModel): (Boolean) -> Unit = vm::setVisualMetronome
