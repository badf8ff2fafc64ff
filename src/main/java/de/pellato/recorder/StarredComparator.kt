/*
 * Puts takes whose library key is in the star set before the others; takes with the same status
 * compare as 0.
 */
package de.pellato.recorder

import de.pellato.recorder.storage.Take

import kotlin.comparisons.compareValues

/** Starred takes float above unstarred ones. */
internal class StarredComparator(
    private val stars: Set<String>,
    private val model: RecorderViewModel,
) : Comparator<Take> {
    /**
     * b is passed before a, so a starred a and an unstarred b give compareValues(false, true),
     * which is negative.
     */
    override fun compare(a: Take, b: Take): Int =
        compareValues(stars.contains(model.starKey(b.uri)), stars.contains(model.starKey(a.uri)))
}
