/*
 * Small static helpers for lists, collections and maps. They convert raw lists, replace null with
 * empty immutable collections, and drop adjacent duplicates in place, either by comparator or by
 * natural ordering. The sortUnique variants sort first so that unique leaves one element per equal
 * group.
 */
package com.cydanex.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CollectionUtils {

    /**
     * Unchecked copy of a raw list into a new ArrayList; element types are not verified, so a
     * wrong element only fails with ClassCastException when it is later read as T.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> copyConvert(List raw) {
        return new ArrayList<T>(raw);
    }
    
    public static boolean intArrayContains(int[] list,int elem) {
        for( int i : list ) {
            if( elem == i ) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the argument itself when non-null, otherwise an immutable empty list, which must not
     * be modified; the two methods below do the same for collections and maps.
     */
    public static <T> List<T> getNonEmptyList(List<T> list) {
        if( list == null ) {
            return Collections.emptyList();
        }else {
            return list;
        }
    }
    public static <T> Collection<T> getNonEmptyCollection(Collection<T> list) {
        if( list == null ) {
            return Collections.emptyList();
        }else {
            return list;
        }
    }    
    public static <K,V> Map<K,V> getNonEmptyMap(Map<K,V> map) {
        if( map == null ) {
            return Collections.emptyMap();
        }else {
            return map;
        }
    }
    

    /**
     * Removes in place each element that the comparator finds equal to the element just before it,
     * so only adjacent duplicates go: [1,1,2,1] becomes [1,2,1]. An element after a null is always
     * kept. The list's iterator must support remove.
     */
    public static <T>
        void unique(List<T> list, Comparator<? super T> comparator)
    {
        Iterator<T> p = list.iterator();
        T prev = null;
        while( p.hasNext() ) {
            T cur = p.next();
            if( prev != null && comparator.compare(prev, cur) == 0 ) {
                p.remove();
            }
            prev = cur;
        }      
    }
    /**
     * Sorting first groups all equal elements, and because Collections.sort is stable, unique
     * keeps the first of each group in original order.
     */
    public static <T> void sortUnique(List<T> list, Comparator<? super T> comparator) {
        Collections.sort(list,comparator);
        unique(list,comparator);
    }
    
    public static <T extends Comparable<? super T>>
        void unique(List<T> list)
    {
        Iterator<T> p = list.iterator();
        T prev = null;
        while( p.hasNext() ) {
            T cur = p.next();
            if( prev != null && prev.compareTo(cur) == 0 ) {
                p.remove();
            }
            prev = cur;
        }      
    }
    public static <T extends Comparable<? super T>>
        void sortUnique(List<T> list)
    {
        Collections.sort(list);
        unique(list);
    }

    
}
