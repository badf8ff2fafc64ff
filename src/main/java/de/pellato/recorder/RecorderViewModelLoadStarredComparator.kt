/*
 * Orders starred takes newest first by modification time.
 */
package de.pellato.recorder

class RecorderViewModelLoadStarredComparator : Comparator<StarredTake> {
    override fun compare(a: StarredTake, b: StarredTake): Int = 
        compareValues(b.take.modifiedAt, a.take.modifiedAt)
}
