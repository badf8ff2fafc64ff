package de.pellato.recorder

import de.pellato.recorder.storage.Take

import kotlin.comparisons.compareValues

/** Breaks ties of the delegate comparator by newest modification time first. */
internal class ThenByModifiedComparator(private val comparator: Comparator<Take>) : Comparator<Take> {
    override fun compare(a: Take, b: Take): Int {
        val primary = comparator.compare(a, b)
        // The arguments are swapped (b before a), so a tie sorts by descending modification time.
        return if (primary != 0) primary else compareValues(b.modifiedAt, a.modifiedAt)
    }
}
