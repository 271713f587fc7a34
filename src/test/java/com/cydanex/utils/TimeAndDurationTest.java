/*
 * Checks Duration's text form, parsing, parse errors and ordering. It also checks TimeUtils date
 * formatting and parsing in UTC, clamping and adding durations, using fixed values with known
 * results.
 */
package com.cydanex.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.text.ParseException;
import java.util.Date;

import org.junit.jupiter.api.Test;

class TimeAndDurationTest {

    @Test
    void durationParsesBackFromItsOwnText() {
        Duration[] durations = {
            new Duration(1500, Duration.Unit.MILLISECONDS), new Duration(90, Duration.Unit.SECONDS),
            new Duration(2, Duration.Unit.MINUTES), new Duration(-1, Duration.Unit.MINUTES),
            Duration.zero, Duration.forever };
        for (Duration d : durations) {
            // toString output must parse back to an equal Duration for each unit, for a negative
            // value, for zero and for forever.
            assertEquals(d, Duration.parse(d.toString()), d.toString());
        }
        assertEquals("1500ms", durations[0].toString());
        // 90 seconds prints as 90s rather than in minutes, and 1500 ms stays in ms.
        assertEquals("90s", durations[1].toString());
        assertEquals("2min", durations[2].toString());
        // Spaces around and between the number and the unit are accepted.
        assertEquals(120000, Duration.parse(" 2 min ").inMillis());
        assertEquals(5, Duration.parse("5ms").inMillis());
    }

    @Test
    void badDurationTextThrowsWithReadableMessage() {
        // A missing unit or number, an unknown unit, a fraction and a value too large all throw
        // NumberFormatException, and the message quotes the input.
        for (String text : new String[] { "", "10", "ten s", "10h", "ms", "1.5s", "999999999999999999min" }) {
            NumberFormatException ex = assertThrows(NumberFormatException.class, () -> Duration.parse(text));
            assertTrue(ex.getMessage().contains("'" + text + "'"), ex.getMessage());
        }
    }

    @Test
    void durationsOrderByLength() {
        Duration tenSeconds = new Duration(10, Duration.Unit.SECONDS);
        assertTrue(Duration.zero.compareTo(tenSeconds) < 0);
        assertTrue(Duration.forever.compareTo(tenSeconds) > 0);
        // Comparison and hashCode go by length, so 10000 ms equals 10 s whatever unit was used.
        assertEquals(0, new Duration(10000, Duration.Unit.MILLISECONDS).compareTo(tenSeconds));
        assertEquals(tenSeconds.hashCode(), Duration.parse("10000ms").hashCode());
    }

    @Test
    void datesFormatAndParseInUTC() throws ParseException {
        long t = TimeUtils.getUTCDateLong(2024, 2, 29, 12, 30, 15);
        // The result is milliseconds since 1970 UTC, with month 2 meaning February.
        assertEquals(1709209815000L, t);
        assertEquals("2024-02-29 12:30:15", TimeUtils.formatDate(t));
        assertEquals(t, TimeUtils.parseDate("2024-02-29 12:30:15").getTime());
        // parseDate returns null for any other format, while parseDateThrow throws instead.
        assertNull(TimeUtils.parseDate("29.02.2024"));
        assertThrows(ParseException.class, () -> TimeUtils.parseDateThrow("not a date"));
        assertEquals("2100-01-01 00:00:00", TimeUtils.formatDate(TimeUtils.futureTime));
    }

    @Test
    void addDurationAndNormalize() {
        Duration d = new Duration(3, Duration.Unit.MINUTES);
        assertEquals(1000 + 180000, TimeUtils.addDuration(1000, d));
        assertEquals(new Date(181000), TimeUtils.addDuration(new Date(1000), d));
        // normalizeTime clamps its first argument into [5, 9].
        assertEquals(5, TimeUtils.normalizeTime(1, 5, 9));
        assertEquals(9, TimeUtils.normalizeTime(10, 5, 9));
        assertEquals(7, TimeUtils.normalizeTime(7, 5, 9));
        // Long.MAX_VALUE is capped at 2038-01-01 00:00:00.
        assertEquals(TimeUtils.parseDate("2038-01-01 00:00:00").getTime(), TimeUtils.normalizeMySqlTimestamp(Long.MAX_VALUE));
    }
}
