/*
 * Adapts a key function of index and folder into a lookup by index alone; an out-of-range index
 * throws.
 */
package de.pellato.recorder.ui

import de.pellato.recorder.storage.Folder

class FolderKeyLookup(
    private val key: (Int, Folder) -> Any,
    private val items: List<Folder>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(index, item)
    }
}
