/*
 * Turns an Enumeration into a Sequence by going through its iterator.
 */
package kotlin.sequences

import kotlin.internal.InlineOnly

@InlineOnly
private inline fun <T : Any?> java.util.Enumeration<T>.asSequence(): kotlin.sequences.Sequence<T> {
    return this.iterator().asSequence()
}
