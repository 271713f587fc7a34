package com.cydanex.utils.programparameters;

/**
 * Integer program parameter.
 * 
 */
public class IntParameter extends Parameter {

    private final int min;
    private final int max;
    private int value;
    private boolean isset;

    /**
     * Creates Integer program parameter.
     * The parameter can have any integer value n in interval [min, max].
     * @param key String: parameter key
     * @param help String: parameter help text
     * @param min integer: minimum value
     * @param max integer: maximum value
     * @param required boolean: true if parameter is required, with no default value.
     */
    public IntParameter(String key, String help, int min, int max, boolean required) {
        super(key, help, required);
        this.min = min;
        this.max = max;
        // value stays 0 until parsed, and valueAsString prints 0 even when isset is false.
        this.isset = false;

    }

    /**
     * Creates Integer program parameter.
     * The parameter can have any integer value in range [min,max].
     * @param key String: parameter key
     * @param help String: parameter help text
     * @param min int: min value
     * @param max int: max value
     * @param def int: default value
     */
    public IntParameter(String key, String help, int min, int max, int def) {
        super(key, help + " (default:~" + def + ")", false);
        this.min = min;
        this.max = max;
        this.value = def;
        this.isset = true;
    }

    public int getInt() {
        return value;
    }
    
    @Override
    public boolean isSet(){
        return this.isset;
    }    

    @Override
    public String parse(String st) {
        int n;
        try {
            // No trimming here, so " 5" is rejected.
            n = Integer.parseInt(st);
        } catch (NumberFormatException ex) {
            return "Expecting integer, got '" + st + "'";
        }
        // The bounds are inclusive; an out-of-range value leaves the previous value and isset
        // unchanged.
        if (n >= min && n <= max) {
            value = n;
            isset = true;
            return null;
        }
        String ret = "Illegal value " + n;
        // Integer.MAX_VALUE as max means no upper limit, and Integer.MIN_VALUE as min means no
        // lower limit, for the message only.
        if (max == Integer.MAX_VALUE) {
            return ret + " (must be " + min + " or larger)";
        } else if (min == Integer.MIN_VALUE) {
            return ret + " (must be " + max + " or smaller)";
        } else {
            return ret + " (must be in [" + min + "," + max + "])";
        }
    }

    @Override
    public String valueAsString() {
        return Integer.toString(value);
    }
}
