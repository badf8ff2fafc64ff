/*
 * Orders folders by name without regard to case, comparing lowercased copies.
 */
package de.pellato.recorder.storage

class FoldersByNameComparator : Comparator<Folder> {
    override fun compare(o1: Folder, o2: Folder): Int =
        compareValues(o1.name.lowercase(), o2.name.lowercase())
}
