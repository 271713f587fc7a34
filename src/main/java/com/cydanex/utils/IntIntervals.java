/*
 * Sets of ints stored as ascending, disjoint inclusive intervals packed as bound pairs in one
 * array. Queries walk the pairs linearly. union, intersection and subtract each merge two pair
 * arrays in a single ascending pass and write into a fresh array sized a.size + b.size, keeping
 * only the k slots used. union and subtract may return an input unchanged when the other operand
 * is empty, which is harmless because instances are never modified.
 */
package com.cydanex.utils;

import java.util.Arrays;

/**
 * memory-efficient immutable interval sets: size==0 represents an empty interval set
 */
public class IntIntervals {
    public static final IntIntervals empty = new IntIntervals(null,0);
    public static final IntIntervals all = new IntIntervals(IntInterval.minusInfinity,IntInterval.plusInfinity);
    
    /**
     * Bounds as consecutive (first,last) pairs in ascending order; this array can be longer than
     * size and is null for the shared empty set.
     */
    private final int[] vals;
    /**
     * Number of slots in use, always even: twice the number of intervals.
     */
    private final int size;
    
    private IntIntervals(int[] vals, int size) {
        this.vals = vals;
        this.size = size;
    }
    
    /**
     * A reversed pair such as (5,3) gives the empty set instead of an interval.
     */
    public IntIntervals(int first,int last) {
        this(first <= last ? new int[]{first,last} : null,first <= last ? 2 : 0);
    }
    
    public IntIntervals(IntInterval s) {
        this(s.getFirst(),s.getLast());
    }
    
    public boolean isEmpty() {
        return size==0;
    }
    
    public int size() {
        return size/2;
    }
    
    /**
     * Returns a copy of the used slots so the set stays immutable; null when empty.
     */
    public int[] asArray() {
        return size==0 ? null : Arrays.copyOf(vals,size);
    }
    
    public int count() {
        return size/2;
    }
    
    /**
     * Uses long arithmetic so the widths cannot overflow: all gives 2147483647 - (-2147483648) + 1
     * = 4294967296.
     */
    public long totalWidth() {
        long w = 0;
        for( int i=0; i<size; i+=2 ) {
            w=w+((long)vals[i+1])-((long)vals[i])+1L;
        }
        return w;
    }
    
    /**
     * An odd i on exit means v passed a start and stopped at that interval's end. For
     * {(1,3),(7,9)}, v=8 stops at i=3 and returns (7,9), while v=5 fails 5>=7 at i=2 and returns
     * null. An empty set returns null without reading vals.
     */
    public IntInterval enclosing(int v) {
        int i=0;
        while( i!=size && v>=vals[i] ) {
            i++;
            if(v<=vals[i]) { break; }
            i++;
        }
        return i % 2 == 0 ? null : new IntInterval(vals[i-1], vals[i]);
    }
    
    public boolean contains(int v) {
        return enclosing(v)!=null;
    }
    
    public IntInterval peekHead() {
        return isEmpty() ? null : new IntInterval(vals[0],vals[1]);
    }
    public IntInterval peekTail() {
        return isEmpty() ? null : new IntInterval(vals[size-2],vals[size-1]);
    }
    
    /**
     * Merges both pair lists by start (ties take b) into a current interval s..t, where s > t
     * means none is open yet. A start more than one past t closes the current interval, and
     * anything else extends it, so touching intervals join: (1,3) with (4,6) gives (1,6).
     */
    public static IntIntervals union(IntIntervals a, IntIntervals b) {
        if( b.size==0 ) {
            return a;
        }
        if( a.size==0 ) {
            return b;
        }
        
        // start with an empty current interval (s > t)
        int s = 0;
        int t = -1;
        
        int i = 0;
        int j = 0;
        int k = 0;

        final int[] nvs = new int[a.size + b.size];
        
        
        // Once t reaches plusInfinity nothing can follow or extend it, and stopping here also
        // keeps t+1 below from overflowing.
        while( (i < a.size || j < b.size) && t != IntInterval.plusInfinity ) {
            int u,v;

            if(  j!=b.size && ( i>=a.size || a.vals[i]>=b.vals[j] ) ) {
                u = b.vals[j];
                v = b.vals[j+1];
                j+=2;
            }else {
                u = a.vals[i];
                v = a.vals[i+1];
                i+=2;
            }

            if( s > t ) {
                // current interval s..t does not exist -> create it
                s = u;
                t = v;
            }else if( u > t+1 ) {
                // no overlap with current interval
                nvs[k] = s; nvs[k+1]=t; k+=2;
                s = u;
                t = v;
            }else{
                // Only an end beyond t extends the current interval; an interval already inside
                // s..t changes nothing.
                if( v >= t+1 ) {
                    t = v;
                }
            }
        }
        nvs[k] = s; nvs[k+1]=t; k+=2;
        return new IntIntervals(nvs,k);
    }
    
    /**
     * Each step takes whichever current interval ends first (ties take a) as s..t; the other one
     * starts at u and ends no earlier than t, so the overlap is max(s,u)..t when u <= t. For
     * a={(1,5)} and b={(3,8)}, s=1, t=5 and u=3 give (3,5). A disjoint pair returns a size-0 set
     * that equals empty.
     */
    public static IntIntervals intersection(IntIntervals a, IntIntervals b) {
        if( a.size==0 || b.size==0 ) {
            return empty;
        }
        int s,t,u;
        int i = 0;
        int j = 0;
        int k = 0;
        final int[] nvs = new int[a.size + b.size];

        while( i<a.size && j<b.size ) {
            if( a.vals[i+1] <= b.vals[j+1] ) {
                s = a.vals[i];
                t = a.vals[i+1];
                u = b.vals[j];
                i += 2;
            }else {
                s = b.vals[j];
                t = b.vals[j+1];
                u = a.vals[i];
                j += 2;
            }
            if( u<=s ) {
                nvs[k] = s; nvs[k+1] = t; k += 2;
            }else if( u<=t ) {
                nvs[k] = u; nvs[k+1] = t; k += 2;
            }
        }
        return new IntIntervals(nvs,k);
    }
    
    /**
     * Cuts each interval s..t of a by the b intervals that reach it. For a={(1,10)} and
     * b={(3,4),(8,20)}: (3,4) emits (1,2) and moves s to 5. (3,4) is then skipped as v < s, and
     * (8,20) emits (5,7) and exhausts a. The result is {(1,2),(5,7)}. u-1 runs only when u > s and
     * v+1 only when v < t, so neither overflows.
     */
    public static IntIntervals subtract(IntIntervals a, IntIntervals b) {
        if(a.size==0) {
            return empty;
        }
        if(b.size==0) {
            return a;
        }
        
        int i = 0;
        int j = 0;
        int k = 0;
        final int[] nvs = new int[a.size + b.size];
        
        int s = a.vals[i];
        int t = a.vals[i+1];
        
        i+=2;
        
        while(true) {
            if( j==b.size ) {
                nvs[k]=s; nvs[k+1]=t; k+=2;
                while( i<a.size ) {
                    nvs[k] = a.vals[i]; nvs[k+1] = a.vals[i+1]; k+=2; i+=2;
                }
                return new IntIntervals(nvs,k);
            }
            
            int u;            
            int v = b.vals[j+1];
            
            if( v<s ) {
                j+=2;
            }else {
                u = b.vals[j];
                
                if( v < t ) {
                    // u v are coming before t
                    if( u > s ) {
                        nvs[k]=s; nvs[k+1]=u-1; k+=2;
                    }
                    // j stays put here; on the next pass this b interval ends before the new s and
                    // is skipped.
                    s = v+1;
                }else {
                    if( u <= s ) {
                        // s..t is covered completely -> emit nothing and move to the next tuple
                    }else {
                        if( u <= t ) {
                            // u must be greater s -> emit s..u-1 and leave t untouched
                            nvs[k]=s; nvs[k+1]=u-1; k+=2;
                        }else {
                            // u is after t emit s..t
                            nvs[k]=s; nvs[k+1]=t; k+=2;
                        }
                    }
                    // b's interval reaches past t, so it may also cut later intervals of a; j is
                    // therefore kept and only a advances.
                    if(i==a.size) {
                        return new IntIntervals(nvs,k);
                    }
                    s = a.vals[i];
                    t = a.vals[i+1];
                    i+=2;
                }
            }
        }
    }
    
    /**
     * Compares only the used slots, so sets with equal intervals match whatever their array
     * lengths, including size-0 results against empty.
     */
    @Override
    public boolean equals(Object obj) {
        if( obj==null || ! ( obj instanceof IntIntervals ) ) {
            return false;
        }
        final IntIntervals other = (IntIntervals)obj;
        if( size != other.size ) {
            return false;
        }
        for( int i=0; i<size; ++i ) {
            if( vals[i] != other.vals[i] ) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for( int i=0; i<size; i++ ) {
            hash = 31 * hash + vals[i];
        }
        return hash;
    }
    
    @Override
    public String toString() {
        if( size==0 ) {
            return "()";
        }else{
            String st = new String();
        
            for( int i=0; i+1<size;i+=2) {
                if( st.length() != 0 ) {
                    st+=" ";
                }
                st += IntInterval.format(vals[i],vals[i+1]);
            }
        
            return st;        
        }
    }
}
