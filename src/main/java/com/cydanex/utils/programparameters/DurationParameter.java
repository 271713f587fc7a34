package com.cydanex.utils.programparameters;

import com.cydanex.utils.Duration;

/**
 * Duration program parameter.
 * 
 */
public class DurationParameter extends Parameter {

    /**
     * Null until parsed for a required parameter; valueAsString then gives "not set".
     */
    private Duration value;
    private Duration min;
    private Duration max;

    /**
     * Creates Duration program parameter.
     * The parameter can have a duration in range [min,max]
     * @param key String: parameter key
     * @param help String: parameter help text
     * @param min Duration: min value
     * @param max Duration: max value
     * @param required boolean: true if parameter is required
     */
    public DurationParameter(String key, String help, Duration min, Duration max, boolean required) {
        super(key, help, required);
        this.value = null;
        this.min = min;
        this.max = max;
    }

    /**
     * Creates Duration program parameter.
     * The parameter can have a duration in range [min,max]
     * @param key String: parameter key
     * @param help String: parameter help text
     * @param min Duration: min value
     * @param max Duration: max value
     * @param defaultDuration: Duration
     */
    public DurationParameter(String key, String help, Duration min, Duration max, Duration defaultDuration) {
        super(key, help + " (default:~" + defaultDuration + ")", false);
        this.value = defaultDuration;
        this.min = min;
        this.max = max;
    }

    /**
     * Creates Duration program parameter with no duration range (0,forever)
     * @param key String: parameter key
     * @param help String: parameter help text
     * @param defaultDuration Duration
     */
    public DurationParameter(String key, String help, Duration defaultDuration) {
        // Range check accepts any value from zero up to forever, inclusive.
        this(key, help, Duration.zero, Duration.forever, defaultDuration);
    }

    public Duration getDuration() {
        return value;
    }

    @Override
    public boolean isSet() {
        return this.value != null;
    }

    @Override
    public String parse(String st) {
        try {
            // Duration.parse signals bad input with NumberFormatException; its message becomes the
            // error.
            this.value = Duration.parse(st);
        } catch (NumberFormatException ex) {
            return ex.getMessage();
        }
        // The bounds are inclusive. An out-of-range value stays stored even though an error is
        // returned.
        if (value.compareTo(min) >= 0 && value.compareTo(max) <= 0) {
            return null;
        }
        String ret = "Illegal duration " + value;
        if (max.equals(Duration.forever)) {
            return ret + " (must be " + min + " or larger)";
        } else if (min.equals(Duration.forever)) {
            return ret + " (must be " + max + " or smaller)";
        } else {
            return ret + " (must be in [" + min + "," + max + "])";
        }
    }

    @Override
    public String valueAsString() {
        return this.value != null ? this.value.toString() : "not set";
    }
}
