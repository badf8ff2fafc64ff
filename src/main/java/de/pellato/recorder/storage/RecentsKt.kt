@file:JvmName("RecentsKt")

package de.pellato.recorder.storage

/** True when this key equals [other] or sits beneath it as a '/'-separated path. */
internal fun String.under(other: String): Boolean = this == other || startsWith("$other/")
