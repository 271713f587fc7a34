package com.cydanex.utils.programparameters;

import com.cydanex.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Vector of integer values program parameter.
 * Values are separated with comma, space or semicolon.
 * 
 */
public class IntListParameter extends Parameter {

    private final int min;
    private final int max;
    /** True if an empty list is accepted */
    private final boolean emptyOk;
    private List<Integer> value;

    /**
     * Creates Integer list program parameter with no default value.
     * The parameter can have any integer values in range [min,max].
     * @param key String: parameter key.
     * @param help String: parameter help text.
     * @param min int: min accepted value.
     * @param max int: max accepted value.
     * @param emptyOk boolean: If true, an empty list is accepted
     * @param required boolean: true if parameter is required
     */
    public IntListParameter(String key, String help, int min, int max, boolean emptyOk, boolean required) {
        super(key, help, required);
        this.min = min;
        this.max = max;
        this.emptyOk = emptyOk;
        // The empty list is immutable; parse always replaces it and never adds to it.
        this.value = Collections.emptyList();

    }

    /**
     * Create integer list parameter with a default value.
     * @param key String: parameter key.
     * @param help String: parameter help text.
     * @param min int: min accepted value.
     * @param max int: max accepted value.
     * @param emptyOk boolean: If true, an empty list is accepted
     * @param value Integer List: default value.     
     */
    public IntListParameter(String key, String help, int min, int max, boolean emptyOk, List<Integer> value) {
        super(key, help + " (default:~" + valueToString(value) + ")", false);
        this.min = min;
        this.max = max;
        this.emptyOk = emptyOk;
        this.value = CollectionUtils.getNonEmptyList(value);
    }

    /**
     * Return integer list parameter value
     * @return List of Integer
     */
    public List<Integer> getInts() {
        return value;
    }

    @Override
    public boolean isSet() {
        // With emptyOk an empty list counts as set, so a required parameter is satisfied without
        // input.
        return emptyOk || (!value.isEmpty());
    }

    @Override
    public String parse(String st) {
        String s = st == null ? new String() : st.trim();
        if (s.isEmpty() && !emptyOk) {
            return "Expecting integer value(s)";
        }
        if (s.isEmpty()) {
            value = Collections.emptyList();
            return null;
        }
        // Each run of spaces, commas or semicolons is one separator, so "1, 2" gives two items.
        String[] items = s.split("[ ,;]+");
        // value is replaced before validation; on error it holds the items accepted so far.
        value = new ArrayList<Integer>(items.length);
        for (String item : items) {
            int n;
            try {
                n = Integer.parseInt(item.trim());
                if (n >= min && n <= max) {
                    value.add(n);
                    continue;
                }
                String ret = "Illegal value " + n;
                if (max == Integer.MAX_VALUE) {
                    return ret + " (must be " + min + " or larger)";
                } else if (min == Integer.MIN_VALUE) {
                    return ret + " (must be " + max + " or smaller)";
                } else {
                    return ret + " (must be in [" + min + "," + max + "])";
                }
            } catch (NumberFormatException ex) {
                return "Illegal number format: " + item;
            }
        }
        return null;
    }

    @Override
    public String valueAsString() {
        return valueToString(value);
    }

    private static String valueToString(List<Integer> v) {
        if (v != null && !v.isEmpty()) {
            Iterator<Integer> p = v.iterator();
            // A single value is not quoted; several are joined by spaces inside double quotes,
            // e.g. "1 2 3".
            if(v.size()==1){
                return p.next().toString();
            }
            String ret = '\"'+p.next().toString();
            while (p.hasNext()) {
                ret = ret + " " + p.next();
            }
            return ret + '\"';
        }
        return new String();
    }
}
