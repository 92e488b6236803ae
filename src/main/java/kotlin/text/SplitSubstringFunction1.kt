/*
 * Maps an IntRange to the substring of the held sequence between those indices, with both ends
 * included.
 */
package kotlin.text

internal class SplitSubstringFunction1 : ((kotlin.ranges.IntRange) -> String) {
    private val sequence: CharSequence
    constructor(sequence: CharSequence
    ) : super() {
        this.sequence = sequence
    }

    override fun invoke(it: kotlin.ranges.IntRange): kotlin.String {
        return sequence.substring(it)
    }

}
