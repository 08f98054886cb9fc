package unnamed

/**
 * A closed range of [Comparable] values; [contains] and [isEmpty] come from [ClosedRange] and
 * compare through [Comparable.compareTo].
 */
class ComparableClosedRange<T : Comparable<T>>(override val start: T, override val endInclusive: T) :
    ClosedRange<T>
