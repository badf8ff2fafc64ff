/*
 * Sorts folders by lowercased name, so "apple" precedes "Bass".
 */
package de.pellato.recorder.storage

class ListByNameComparator : Comparator<Folder> {
    override fun compare(o1: Folder, o2: Folder): Int =
        compareValues(o1.name.lowercase(), o2.name.lowercase())
}
