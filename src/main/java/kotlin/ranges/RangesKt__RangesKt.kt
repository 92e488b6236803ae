/*
 * Builds closed ranges. A pair of Doubles becomes a ClosedDoubleRange, and any other Comparable
 * pair becomes a ComparableRange. The step check throws IllegalArgumentException, naming the step,
 * whenever the flag is false.
 */
package kotlin.ranges

import kotlin.SinceKotlin

@SinceKotlin("1.1")
operator public fun Double.rangeTo(that: Double): ClosedFloatingPointRange<Double> {
    return ClosedDoubleRange(this, that)
}

internal fun checkStepIsPositive(isPositive: Boolean, step: Number) {
    if (!isPositive) {
        throw IllegalArgumentException("Step must be positive, was: $step.")
    }
}

public operator fun <T : Comparable<T>> T.rangeTo(that: T): ClosedRange<T> {
    return ComparableRange(this, that)
}
