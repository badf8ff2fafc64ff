/*
 * Orders takes newest first: the swapped arguments reverse ascending modifiedAt order.
 */
package de.pellato.recorder.storage

class ListByModifiedDescComparator : Comparator<Take> {
    override fun compare(a: Take, b: Take) = compareValues(b.modifiedAt, a.modifiedAt)
}
