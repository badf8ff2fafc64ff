package de.pellato.recorder

/** Speichert den Take unter dem übergebenen Namen. */
internal fun saveTakeReference(vm: RecorderViewModel): (String) -> Unit = vm::saveTake
