/*
 * Calls the Kotlin top-level functions in RangeOperatorsKt from Java. The step check should fail
 * only on its boolean flag, whatever the step value. The double and Comparable ranges should
 * answer isEmpty and contains exactly as the ranges from kotlin.ranges.RangesKt do.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import kotlin.ranges.ClosedFloatingPointRange;
import kotlin.ranges.ClosedRange;
import kotlin.ranges.RangesKt;
import org.junit.Test;

public class RangeOperatorsKtTest {

    @Test
    public void stepCheckAndRangesFromJava() {
        try {
            RangeOperatorsKt.checkStepIsPositive(false, 0);
            fail();
        } catch (IllegalArgumentException e) {
            // The message includes the step it was given.
            assertEquals("Step must be positive, was: 0.", e.getMessage());
        }
        ClosedFloatingPointRange<Double> r = RangeOperatorsKt.rangeTo(1.0, 2.0);
        assertEquals(1.0, r.getStart(), 0);
        assertEquals(2.0, r.getEndInclusive(), 0);
        assertTrue(r.contains(2.0));
        assertFalse(r.contains(2.5));
        assertFalse(r.isEmpty());
        ClosedRange<String> s = RangeOperatorsKt.rangeTo("b", "d");
        assertTrue(s.contains("c"));
        assertFalse(s.contains("e"));
    }

    @Test
    public void onlyTheFlagFailsTheStepCheck() {
        // A negative step passes when the flag is true. The test only expects no exception.
        RangeOperatorsKt.checkStepIsPositive(true, -3);
    }

    /** Both ranges answer as Kotlin's own do: by IEEE 754 for doubles, by compareTo for Comparables. */
    @Test
    public void edgesAnswerAsKotlinsOwnRanges() {
        double nan = Double.NaN;
        // Bounds include reversed, NaN and signed-zero pairs, and each value is checked against
        // both Kotlin's primitive and boxed ranges.
        double[][] bounds = {{2.0, 1.0}, {nan, 1.0}, {0.0, nan}, {-0.0, 0.0}, {1.0, 1.0}};
        double[] values = {nan, -0.0, 0.0, 1.0, 5.0};
        for (double[] b : bounds) {
            ClosedFloatingPointRange<Double> ours = RangeOperatorsKt.rangeTo(b[0], b[1]);
            ClosedFloatingPointRange<Double> kotlin = RangesKt.rangeTo(b[0], b[1]);
            // Casting to Double picks the Comparable overload, which orders by compareTo, where
            // -0.0 is below 0.0 and NaN is above everything.
            ClosedRange<Double> oursBoxed = RangeOperatorsKt.rangeTo((Double) b[0], (Double) b[1]);
            ClosedRange<Double> kotlinBoxed = RangesKt.rangeTo((Double) b[0], (Double) b[1]);
            assertEquals(kotlin.isEmpty(), ours.isEmpty());
            assertEquals(kotlinBoxed.isEmpty(), oursBoxed.isEmpty());
            for (double v : values) {
                assertEquals(kotlin.contains(v), ours.contains(v));
                assertEquals(kotlinBoxed.contains(v), oursBoxed.contains(v));
            }
        }
        // For primitive doubles a NaN start makes the range empty, because start <= end is false.
        assertTrue(RangeOperatorsKt.rangeTo(nan, 1.0).isEmpty());
        // Boxed, NaN is the greatest value, so 0.0 to NaN contains 5.0.
        assertTrue(RangeOperatorsKt.rangeTo((Double) 0.0, (Double) nan).contains(5.0));
        // Primitive comparison treats -0.0 and 0.0 as equal, so 0.0 is inside.
        assertTrue(RangeOperatorsKt.rangeTo(-0.0, 0.0).contains(0.0));
    }
}
