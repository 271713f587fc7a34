/*
 * Immutable closed interval of ints in which both ends are inclusive. Integer.MIN_VALUE and
 * MAX_VALUE print as infinities. Bounds are never normalized, so any first > last counts as empty.
 */
package com.cydanex.utils;

public class IntInterval {
    public final static int minusInfinity = Integer.MIN_VALUE;
    public final static int plusInfinity = Integer.MAX_VALUE;
    
    private final int first;
    private final int last;
    
    public IntInterval(int first, int last) {
        this.first = first;
        this.last = last;
    }

    public int getFirst() {
        return first;
    }

    public int getLast() {
        return last;
    }
    
    /**
     * (3,3) holds one value and (4,3) is empty; empty intervals with different bounds still
     * compare unequal.
     */
    public boolean isEmpty() {
        return first > last;
    }
    
    @Override
    public boolean equals(Object obj) {
        if( obj==null || ! ( obj instanceof IntInterval ) ) {
            return false;
        }
        final IntInterval si = (IntInterval)obj;
        return first == si.first && last==si.last;
    }

    @Override
    public int hashCode() {
        return 79 * first + last;
    }
    
    /**
     * Example: format(minusInfinity, 7) gives "(-inf,7)" and format(2, plusInfinity) gives
     * "(2,inf)".
     */
    private static String formatInt(int v) {
        return v == minusInfinity ? "-inf" : v == plusInfinity ? "inf" : Integer.toString(v);
    }
    
    public static String format(int first,int last) {
        return '(' + formatInt(first) + ',' + formatInt(last) + ')';        
    }
    
    @Override
    public String toString() {
        return IntInterval.format(first,last);
    }
    
    
}
