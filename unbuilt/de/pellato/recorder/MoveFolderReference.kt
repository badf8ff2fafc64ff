/*
 * Wraps a bound call to openMoveFolder on the given view model as a one-argument function value,
 * with reflection metadata naming the target method.
 */
package de.pellato.recorder

import de.pellato.recorder.storage.Folder
import kotlin.jvm.internal.FunctionReferenceImpl

internal class MoveFolderReference(
    vm: RecorderViewModel,
) : FunctionReferenceImpl(1, vm, RecorderViewModel::class.java,
    "openMoveFolder", "openMoveFolder(Lde/pellato/recorder/storage/Folder;)V", 0),
    Function1<Folder, Unit> {

    override fun invoke(p0: Folder) = (receiver as RecorderViewModel).openMoveFolder(p0)
}
