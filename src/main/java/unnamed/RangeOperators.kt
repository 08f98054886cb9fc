package unnamed

import kotlin.ranges.ClosedFloatingPointRange
import kotlin.ranges.ClosedRange

/**
 * Checks if the given [step] for range progression is positive.
 *
 * @throws IllegalArgumentException if [step] is not positive.
 */
public fun checkStepIsPositive(isPositive: Boolean, step: Number) {
    // Only the caller's isPositive flag decides; step is used only in the message. Passing false
    // with step 0 throws "Step must be positive, was: 0."
    if (!isPositive) throw IllegalArgumentException("Step must be positive, was: $step.")
}

/**
 * Creates a range from this [Double] value to the specified [that] value.
 *
 * For any [Double] values `from` and `to`, `from..to` is equivalent to `from.rangeTo(to)`.
 */
@SinceKotlin("1.1")
public operator fun Double.rangeTo(that: Double): ClosedFloatingPointRange<Double> =
    DoubleClosedRange(this, that)

/**
 * Creates a range from this [Comparable] value to the specified [that] value.
 */
public operator fun <T : Comparable<T>> T.rangeTo(that: T): ClosedRange<T> =
    ComparableClosedRange(this, that)
