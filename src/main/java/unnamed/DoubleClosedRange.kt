package unnamed

/**
 * A closed range of Doubles; [contains] and [isEmpty] come from [ClosedFloatingPointRange] and
 * compare by IEEE 754, as Double's operators do, so a range with a NaN bound is empty.
 */
class DoubleClosedRange(override val start: Double, override val endInclusive: Double) :
    ClosedFloatingPointRange<Double> {

    /**
     * With a NaN operand <= is false, so NaN is never contained.
     */
    override fun lessThanOrEquals(a: Double, b: Double): Boolean = a <= b
}
