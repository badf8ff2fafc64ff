/*
 * Adapts a key function taking index and item into a lookup that takes only the index, over a
 * fixed list.
 */
package de.pellato.recorder.ui

/** Maps a list index to the key of the item at that index, as computed by [key]. */
private class ItemKeyLookup(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}
