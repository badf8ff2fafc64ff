/*
 * Compares b against a on take.modifiedAt, so later timestamps sort ahead of earlier ones.
 */
package de.pellato.recorder

/** Sorts keyed takes by modification time, newest first. */
private class ModifiedAtDescComparator : Comparator<KeyedTake> {
    override fun compare(a: KeyedTake, b: KeyedTake): Int = compareValues(b.take.modifiedAt, a.take.modifiedAt)
}
