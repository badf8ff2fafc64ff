/*
 * Hands out vm.setCountInBars as a bound (Int) -> Unit function reference.
 */
package de.pellato.recorder

internal fun setCountInBarsReference(vm: RecorderViewModel): (Int) -> Unit = vm::setCountInBars
