/*
 * Checks IntIntervals and LongIntervals, sets of disjoint closed intervals with infinite ends,
 * through union, intersection, subtract, lookup and width, mostly by comparing toString output.
 * The helpers build each set by unioning one interval per pair of bounds, so every test also
 * exercises union's sorting and merging.
 */
package com.cydanex.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class IntervalsTest {
    private static final int MIN = IntInterval.minusInfinity;
    private static final int MAX = IntInterval.plusInfinity;

    /**
     * Bounds are read in (low, high) pairs and unioned one by one onto the empty set; the pairs
     * may come in any order.
     */
    private static IntIntervals set(int... bounds) {
        IntIntervals result = IntIntervals.empty;
        for (int i = 0; i < bounds.length; i += 2) {
            result = IntIntervals.union(result, new IntIntervals(bounds[i], bounds[i + 1]));
        }
        return result;
    }

    private static LongIntervals longSet(long... bounds) {
        LongIntervals result = LongIntervals.empty;
        for (int i = 0; i < bounds.length; i += 2) {
            result = LongIntervals.union(result, new LongIntervals(bounds[i], bounds[i + 1]));
        }
        return result;
    }

    @Test
    void unionMergesOverlappingAndTouchingKeepsDisjoint() {
        // (1,3), (2,5) and (4,6) overlap into (1,6), while (8,9) stays apart because 7 lies in
        // neither.
        assertEquals("(1,6) (8,9) (20,30)", set(20, 30, 4, 6, 8, 9, 1, 3, 2, 5).toString());
        // Bounds are whole numbers, so (1,9) and (10,20) touch and merge.
        assertEquals("(1,30)", set(1, 9, 10, 20, 15, 30).toString());
        // The extreme values print as -inf and inf, and the two halves touch at -1 and 0.
        assertEquals("(-inf,inf)", set(0, MAX, MIN, -1).toString());
        assertEquals(IntIntervals.all, set(MIN, 5, 3, MAX, 7, 8));
        // A pair whose low bound is above its high bound adds nothing.
        assertEquals("()", set(5, 3).toString());
        assertEquals("(1,6) (8,9) (20,30)", longSet(20, 30, 4, 6, 8, 9, 1, 3, 2, 5).toString());
        assertEquals(LongIntervals.all, longSet(0, Long.MAX_VALUE, Long.MIN_VALUE, -1, 3, 4));
        // hashCode depends only on the set, not on insertion order.
        assertEquals(set(1, 3, 5, 7).hashCode(), set(5, 7, 1, 3).hashCode());
    }

    @Test
    void intersection() {
        IntIntervals a = set(1, 5, 10, 20, 30, 40);
        assertEquals("(3,5) (10,12) (18,20) (30,40)", IntIntervals.intersection(a, set(3, 12, 18, 45)).toString());
        // Ends are inclusive, so sharing only the point 5 gives (5,5).
        assertEquals("(5,5)", IntIntervals.intersection(set(1, 5), set(5, 9)).toString());
        assertTrue(IntIntervals.intersection(set(1, 5), set(6, 9)).isEmpty());
        assertEquals(a, IntIntervals.intersection(a, IntIntervals.all));
        assertTrue(IntIntervals.intersection(a, IntIntervals.empty).isEmpty());
        assertEquals("(3,5) (10,12) (18,20) (30,40)",
                LongIntervals.intersection(longSet(1, 5, 10, 20, 30, 40), longSet(3, 12, 18, 45)).toString());
    }

    @Test
    void subtract() {
        IntIntervals a = set(1, 10, 20, 30);
        // Subtracting (3,5) leaves (1,2) and (6,10): the new bounds sit one step outside the
        // removed ones.
        assertEquals("(1,2) (6,10) (20,21) (26,30)", IntIntervals.subtract(a, set(3, 5, 22, 25)).toString());
        // A removed interval spanning the gap cuts into both neighbours.
        assertEquals("(1,4) (26,30)", IntIntervals.subtract(a, set(5, 25)).toString());
        assertEquals("(20,30)", IntIntervals.subtract(a, set(-5, 10, 40, 50)).toString());
        // Removing the single point 0 from everything splits it into two halves with infinite
        // ends.
        assertEquals("(-inf,-1) (1,inf)", IntIntervals.subtract(IntIntervals.all, set(0, 0)).toString());
        assertEquals("(6,inf)", IntIntervals.subtract(IntIntervals.all, set(MIN, 5)).toString());
        assertTrue(IntIntervals.subtract(a, IntIntervals.all).isEmpty());
        // Subtracting the empty set returns the same instance.
        assertSame(a, IntIntervals.subtract(a, IntIntervals.empty));
        assertEquals("(1,2) (6,10) (20,21) (26,30)", LongIntervals.subtract(longSet(1, 10, 20, 30), longSet(3, 5, 22, 25)).toString());
        assertEquals("(-inf,-1) (1,inf)", LongIntervals.subtract(LongIntervals.all, longSet(0, 0)).toString());
    }

    @Test
    void enclosingAndTotalWidth() {
        IntIntervals a = set(1, 3, 7, 9);
        // enclosing returns the interval that contains the value, with both ends counting, and
        // null for gaps and for points outside.
        assertEquals(new IntInterval(7, 9), a.enclosing(8));
        assertEquals(new IntInterval(1, 3), a.enclosing(1));
        assertEquals(new IntInterval(7, 9), a.enclosing(9));
        assertNull(a.enclosing(5));
        assertNull(a.enclosing(10));
        assertNull(a.enclosing(0));
        assertFalse(IntIntervals.empty.contains(0));
        assertEquals(new LongInterval(7, 9), longSet(1, 3, 7, 9).enclosing(8));
        assertNull(longSet(1, 3, 7, 9).enclosing(4));
        // Width counts integers inclusively: (1,3) and (7,9) give 3 + 3.
        assertEquals(6, a.totalWidth());
        // All ints give 2^32, which needs the long result.
        assertEquals(1L << 32, IntIntervals.all.totalWidth());
        assertEquals(new IntInterval(7, 9), a.peekTail());
        // asArray lists the low and high of each interval in order, or null for the empty set;
        // overlapping input comes out merged.
        assertArrayEquals(new int[] { 1, 3, 7, 9 }, a.asArray());
        assertNull(IntIntervals.empty.asArray());
        assertArrayEquals(new int[] { 1, 9 }, set(1, 5, 3, 9).asArray());
        assertArrayEquals(new long[] { 1, 9 }, longSet(1, 5, 3, 9).asArray());
    }
}
