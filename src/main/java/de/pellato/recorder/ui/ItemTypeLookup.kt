/*
 * Returns null as the content type for every index.
 */
package de.pellato.recorder.ui

/** Content type lookup for a lazy list: reads the item at the index, but no content type is used. */
private class ItemTypeLookup(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // The list is still indexed, so an index out of range throws before null is returned.
        items[i]
        return null
    }
}
