/*
 * Sorts takes by modifiedAt descending, since it compares b to a.
 */
package de.pellato.recorder.storage

/** Newest first. */
class RecordingStoreSearchComparator : Comparator<Take> {
    override fun compare(
        a: Take,
        b: Take,
    ) = compareValues(b.modifiedAt, a.modifiedAt)
}
