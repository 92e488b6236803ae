/*
 * Walks a CharSequence one Char at a time. The index starts at zero, and nextChar returns the char
 * at the index and then advances it. hasNext compares the index against the sequence's current
 * length.
 */
package kotlin.text

private class CharSequenceIterator : kotlin.collections.CharIterator {
    private val sequence: CharSequence
    private var index: kotlin.Int = 0
    constructor(sequence: CharSequence
    ) : super() {
        this.sequence = sequence
    }

    override fun hasNext(): kotlin.Boolean {
        return index < sequence.length
    }

    override fun nextChar(): Char {
        return sequence[index++]
    }

}
