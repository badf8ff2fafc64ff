/*
 * Turns a RecorderViewModel's openMoveFolder into a one-argument function that takes a Folder.
 */
package de.pellato.recorder

import de.pellato.recorder.storage.Folder

import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class OpenMoveFolderRef(receiver: Any) : FunctionReferenceImpl(
        1, receiver, RecorderViewModel::class.java, "openMoveFolder",
        "openMoveFolder(Lde/pellato/recorder/storage/Folder;)V", 0),
    Function1<Folder, Unit> {
    /**
     * The Folder passes straight through, and arity 1 and the signature above match this single
     * parameter.
     */
    override fun invoke(folder: Folder) = (receiver as RecorderViewModel).openMoveFolder(folder)
}
