package de.pellato.recorder.ui

import de.pellato.recorder.storage.Folder

class FolderTypeLookup(
    private val items: List<Folder>
) : (Int) -> Any? {
    /**
     * Reading items[index] still throws when the index is out of range.
     */
    override fun invoke(index: Int): Any? {
        // Items have no content type; the lookup only reads the item.
        items[index]
        return null
    }
}
