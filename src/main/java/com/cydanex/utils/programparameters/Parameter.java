package com.cydanex.utils.programparameters;

/**
 * Abstract program parameter of a processing client with key=value parameters.
 * 
 */
public abstract class Parameter {

    private final String key;
    private final String help;
    private final boolean required;

    /**
     * Creates the parameter.
     * @param key String: parameter key (used on command line)
     * @param help String: parameter help text
     * @param required boolean: true if parameter is required
     */
    public Parameter(String key, String help, boolean required) {
        this.key = key;
        // Required parameters get " (required)" added to their help; the default constructors in
        // subclasses pass false, so only parameters without defaults show it.
        this.help = required ? help + " (required)" : help;
        this.required = required;
    }

    public String getKey() {
        return key;
    }

    public String getHelp() {
        return help;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Check if parameter is set. Optional parameter without default value is not set.
     * @return true if parameter is set.
     */
    public abstract boolean isSet();

    /**
     * Parse parameter string value and set parameter value.
     * @param st String to parse
     * @return null if successful, otherwise an error message
     */
    public abstract String parse(String st);

    /**
     * Convert parameter value to string, used when printing out the parameters.
     * @return the value string.
     */
    public abstract String valueAsString();

    @Override
    public String toString() {
        // Produces key=value for printing; subclasses with no value set may throw from
        // valueAsString.
        return getKey() + "=" + valueAsString();
    }
}
