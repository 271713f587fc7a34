/*
 * Converts between text and a millisecond count. parse tries each unit suffix in declaration order
 * and multiplies with overflow checking. toString picks the largest unit that divides the value
 * exactly. Long.MAX_VALUE is written and read as forever, so a value parsed from toString output
 * is equal to the original.
 */
package com.cydanex.utils;

/**
 * A length of time, kept in milliseconds. Its text is a whole number followed by a unit, such as
 * 500ms, 10s or 2min, or the word forever.
 */
public class Duration implements Comparable<Duration> {
    public enum Unit {
        /**
         * parse and toString both walk values() from the smallest unit to the largest, so the
         * constant order matters.
         */
        MILLISECONDS(1, "ms"), SECONDS(1000, "s"), MINUTES(60000, "min");

        private final long millis;
        private final String suffix;

        Unit(long millis, String suffix) {
            this.millis = millis;
            this.suffix = suffix;
        }
    }

    public static final Duration zero = new Duration(0, Unit.MILLISECONDS);
    /**
     * Long.MAX_VALUE milliseconds; Timer.set_from_now clamps it to its latest time.
     */
    public static final Duration forever = new Duration(Long.MAX_VALUE, Unit.MILLISECONDS);
    private static final String foreverText = "forever";

    private final long millis;

    public Duration(long value, Unit unit) {
        // forever relies on a factor of 1, so Long.MAX_VALUE is kept unchanged.
        this.millis = value * unit.millis;
    }

    public long inMillis() {
        return millis;
    }

    /**
     * Reads the text toString writes; throws NumberFormatException for any other text.
     */
    public static Duration parse(String st) {
        String text = st.trim();
        if (text.equals(foreverText)) return forever;
        // "ms" is tried before "s", since every text that ends in "ms" also ends in "s".
        for (Unit unit : Unit.values()) {
            if (text.endsWith(unit.suffix)) {
                // The trim after stripping the suffix lets "10 s" parse as 10000 ms. For "2min",
                // the text ends in neither "ms" nor "s", so the number is "2" and the result is
                // 120000 ms.
                String number = text.substring(0, text.length() - unit.suffix.length()).trim();
                try {
                    // multiplyExact turns overflow into ArithmeticException, which ends in the
                    // same NumberFormatException as bad digits.
                    return new Duration(Math.multiplyExact(Long.parseLong(number), unit.millis), Unit.MILLISECONDS);
                } catch (NumberFormatException | ArithmeticException ex) {
                    // The loop stops at the first suffix that matches. For example, "5mins" fails
                    // under "s" and is not tried with any other unit.
                    break;
                }
            }
        }
        throw new NumberFormatException("Expecting a duration such as 500ms, 10s, 2min or " + foreverText + ", got '" + st + "'");
    }

    @Override
    public int compareTo(Duration other) {
        return Long.compare(millis, other.millis);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality compares milliseconds only, so a Duration built from 60 s equals one built from
        // 1 min.
        return (obj instanceof Duration) && ((Duration)obj).millis == millis;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(millis);
    }

    /**
     * Uses the largest unit that divides the duration exactly, e.g. 90000 ms gives "90s" and zero
     * gives "0ms".
     */
    @Override
    public String toString() {
        if (millis == Long.MAX_VALUE) return foreverText;
        Unit largest = Unit.MILLISECONDS;
        for (Unit unit : Unit.values()) {
            // Zero is skipped so that it stays in milliseconds. Otherwise 0 % 60000 == 0 would
            // produce "0min". For 120000, each unit divides, so the result is MINUTES and the text
            // "2min".
            if (millis != 0 && millis % unit.millis == 0) largest = unit;
        }
        return millis / largest.millis + largest.suffix;
    }
}
