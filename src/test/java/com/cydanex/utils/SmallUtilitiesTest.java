/*
 * Covers small helpers with fixed inputs and known results: angle projection and wrapping, string
 * and collection utilities and the thread factory. It also covers the PriorityQueue, whose
 * elements extend PriorityQueueObject and must be reported to the queue after their key changes.
 */
package com.cydanex.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.cydanex.utils.priorityqueue.PriorityQueue;
import com.cydanex.utils.priorityqueue.PriorityQueueObject;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

class SmallUtilitiesTest {

    @Test
    void projectionIgnoresLineDirectionOnBothSidesOfNorth() {
        // Angles are in radians: 6.2 - 0.1 = 6.1 wraps to 2π - 6.1 ≈ 0.183, and cos 0.183 ≈ 0.983.
        // Swapping the arguments, or taking 0.283 - 0.1, gives the same result.
        assertEquals(0.983, GeometricUtils.projectVectorOntoLine(0.1, 6.2, 1.0), 1e-3);
        assertEquals(0.983, GeometricUtils.projectVectorOntoLine(6.2, 0.1, 1.0), 1e-3);
        assertEquals(GeometricUtils.projectVectorOntoLine(0.1, 0.283, 1.0),
                GeometricUtils.projectVectorOntoLine(0.1, 6.2, 1.0), 1e-3);
        // Opposite directions give the full length, so the sign of the cosine is dropped. Likewise
        // -5 and 5 differ by 10 rad, and |cos 10| ≈ 0.839.
        assertEquals(2.0, GeometricUtils.projectVectorOntoLine(0, Math.PI, 2.0), 1e-9);
        assertEquals(0.839, GeometricUtils.projectVectorOntoLine(-5, 5, 1.0), 1e-3);
        // A perpendicular line gives zero.
        assertEquals(0.0, GeometricUtils.projectVectorOntoLine(0, 0.5 * Math.PI, 2.0), 1e-9);
        // A point in the +x direction from the first lies at π/2 and one in the -x direction at
        // 3π/2, so angles run from the +y axis toward +x.
        assertEquals(0.5 * Math.PI, GeometricUtils.computeAngleFromPoints(0, 0, 1, 0), 1e-9);
        assertEquals(1.5 * Math.PI, GeometricUtils.computeAngleFromPoints(0, 0, -1, 0), 1e-9);
    }

    @Test
    void mathUtilsWrapAngles() {
        // remainder stays in [0, 360), so -10 gives 350.
        assertEquals(350, MathUtils.remainder(-10, 360), 1e-9);
        assertEquals(5, MathUtils.remainder(365, 360), 1e-9);
        // Directions interpolate the short way round. From 350 to 10 is a 20 degree step through
        // 0, so halfway is 0 and a quarter is 355; from 10 to 350 at 0.25 moves 5 down.
        assertEquals(0, MathUtils.interpolate_direction(350, 10, 0.5), 1e-9);
        assertEquals(5, MathUtils.interpolate_direction(10, 350, 0.25), 1e-9);
        assertEquals(355, MathUtils.interpolate_direction(350, 10, 0.25), 1e-9);
        assertEquals(20, MathUtils.interpolate_direction(30, 10, 0.5), 1e-9);
    }

    @Test
    void stringUtils() throws Exception {
        // tailTrim removes trailing spaces, but a trailing tab and a leading space stay.
        assertEquals("ab", StringUtils.tailTrim("ab  "));
        assertEquals(" a\t", StringUtils.tailTrim(" a\t"));
        assertEquals(60, StringUtils.spaces(60).length());
        assertEquals("ab   ", StringUtils.rightPad("ab", 5));
        // rightPad pads but never truncates.
        assertEquals("abcdef", StringUtils.rightPad("abcdef", 3));
        // Null elements print as "null", and an empty array merges to the empty string.
        assertEquals("1,null,3", StringUtils.merge(Arrays.asList(1, null, 3), ","));
        assertEquals("", StringUtils.merge(new String[0], ","));
        // Text starting with file: becomes the same URI as the File, while other schemes are
        // parsed as given.
        assertEquals(new File("/tmp/x").toURI(), StringUtils.uriFromString("file:/tmp/x"));
        assertEquals(new URI("http://h/p"), StringUtils.uriFromString("http://h/p"));
        // Rounds to eight decimals and drops trailing zeros, so 2.0 prints as 2.
        assertEquals("1.12345679", StringUtils.double8decimals(1.123456789));
        assertEquals("2", StringUtils.double8decimals(2.0));
    }

    @Test
    void collectionUtils() {
        List<Integer> list = new ArrayList<>(Arrays.asList(3, 1, 3, 2, 1));
        // sortUnique sorts and then drops duplicates in place.
        CollectionUtils.sortUnique(list);
        assertEquals(Arrays.asList(1, 2, 3), list);
        List<String> words = new ArrayList<>(Arrays.asList("a", "A", "b", "a"));
        // unique only drops neighbours that are equal under the comparator: "A" follows "a" and
        // goes, while the last "a" stays.
        CollectionUtils.unique(words, String.CASE_INSENSITIVE_ORDER);
        assertEquals(Arrays.asList("a", "b", "a"), words);
        // With reverseOrder the list is sorted descending before duplicates go.
        CollectionUtils.sortUnique(words, Comparator.reverseOrder());
        assertEquals(Arrays.asList("b", "a"), words);
        assertTrue(CollectionUtils.intArrayContains(new int[] { 4, 5 }, 5));
        assertFalse(CollectionUtils.intArrayContains(new int[0], 5));
        // Null yields an empty collection, and a non-null one is returned as is.
        assertTrue(CollectionUtils.getNonEmptyList(null).isEmpty());
        assertTrue(CollectionUtils.getNonEmptyMap(null).isEmpty());
        assertSame(list, CollectionUtils.getNonEmptyCollection(list));
    }

    @Test
    void threadFactoryNamesAndPriorities() {
        // Names are the prefix plus a counter starting at 1. Without a priority argument, the new
        // thread takes the calling thread's priority.
        Threads.ThreadFactory factory = new Threads.ThreadFactory("io-", Thread.MIN_PRIORITY);
        Thread first = factory.newThread(() -> {});
        Thread second = factory.newThread(() -> {});
        assertEquals("io-1", first.getName());
        assertEquals("io-2", second.getName());
        assertEquals(Thread.MIN_PRIORITY, second.getPriority());
        assertEquals(Thread.currentThread().getPriority(), new Threads.ThreadFactory("p").newThread(() -> {}).getPriority());
    }

    /**
     * A test element ordered by value. The value is changed directly, so the queue must be told
     * through changed().
     */
    static class Item extends PriorityQueueObject<Item> {
        int value;
        Item(int value) { this.value = value; }
        public int compareTo(Item other) { return Integer.compare(value, other.value); }
    }

    @Test
    void priorityQueuePollsInOrderAfterChangesAndRemovals() {
        PriorityQueue<Item> queue = new PriorityQueue<>();
        Item[] items = new Item[10];
        for (int i = 0; i < items.length; i++) {
            // i*7 mod 10 gives the values 0, 7, 4, 1, 8, 5, 2, 9, 6, 3, all distinct.
            items[i] = new Item((i * 7) % 10);
            queue.add(items[i]);
        }
        items[3].value = -1;   // was 1
        queue.changed(items[3]);
        items[0].value = 100;  // was 0
        queue.changed(items[0]);
        queue.remove(items[5]); // value 5
        // Removing an element that was already removed leaves the size at 9.
        queue.remove(items[5]);
        assertEquals(9, queue.size());
        assertSame(items[3], queue.peek());
        List<Integer> polled = new ArrayList<>();
        while (!queue.isEmpty()) polled.add(queue.poll().value);
        // 0 and 1 were replaced by 100 and -1, and 5 was removed, so the rest comes out sorted
        // with -1 first and 100 last.
        assertEquals(Arrays.asList(-1, 2, 3, 4, 6, 7, 8, 9, 100), polled);
    }
}
