/*
 * Immutable closed interval of longs with inclusive ends. Long.MIN_VALUE and MAX_VALUE print as
 * infinities. Equality and hashing depend only on the two bounds.
 */
package com.cydanex.utils;

public class LongInterval {
    public final static long minusInfinity = Long.MIN_VALUE;
    public final static long plusInfinity = Long.MAX_VALUE;
    
    private final long first;
    private final long last;
    
    public LongInterval(long first, long last) {
        this.first = first;
        this.last = last;
    }

    public long getFirst() {
        return first;
    }

    public long getLast() {
        return last;
    }
    
    @Override
    public boolean equals(Object obj) {
        if( obj==null || ! ( obj instanceof LongInterval ) ) {
            return false;
        }
        final LongInterval si = (LongInterval)obj;
        return first == si.first && last==si.last;
    }

    /**
     * Folds each 64-bit bound into 32 bits by XOR-ing its high and low halves, the same fold
     * Long.hashCode uses.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 83 * hash + (int) (this.first ^ (this.first >>> 32));
        hash = 83 * hash + (int) (this.last ^ (this.last >>> 32));
        return hash;
    }
    
    /**
     * Example: format(minusInfinity, 0) gives "(-inf,0)".
     */
    private static String formatLong(long v) {
        return v == minusInfinity ? "-inf" : v == plusInfinity ? "inf" : Long.toString(v);
    }
    
    public static String format(long first,long last) {
        return '(' + formatLong(first) + ',' + formatLong(last) + ')';        
    }
    
    @Override
    public String toString() {
        return LongInterval.format(first,last);
    }
    
    
}
