package com.cydanex.utils.programparameters;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date-time program parameter.
 * 
 */
public class DateTimeParameter extends Parameter {

    /**
     * One formatter shared by all instances; SimpleDateFormat is not thread-safe, so parse on one
     * thread at a time. Times use the default time zone.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Date date;

    /**
     * Creates Date program parameter.
     * @param key String: parameter key
     * @param help String: parameter help text
     * @param required boolean: true if parameter is required
     */
    public DateTimeParameter(String key, String help, boolean required) {
        super(key, help, required);
        this.date = null;
    }

    /**
     * Creates Date program parameter.
     * @param key String: parameter key
     * @param help String: parameter help text
     * @param date Date: default date
     */
    public DateTimeParameter(String key, String help, Date date) {
        // Formatting throws NullPointerException for a null date.
        super(key, help + " (default:~" + dateFormat.format(date) + ")", false);
        this.date = date;
    }

    /**
     * Creates Date program parameter.
     * @param key String: parameter key
     * @param help String: parameter help text
     * @param date String: default date
     * @throws ParseException if date is invalid
     */
    public DateTimeParameter(String key, String help, String date) throws ParseException {
        this(key, help, dateFormat.parse(date));
    }

    /**
     * Creates Date program parameter with now's date and time.
     * @param key String: parameter key
     * @param help String: parameter help text
     */
    public DateTimeParameter(String key, String help) {
        super(key, help + " (default: now)", false);
        this.date = new Date();
    }

    public Date getDate() {
        return date;
    }

    @Override
    public boolean isSet() {
        return this.date != null;
    }

    @Override
    public String parse(String st) {
        try {
            // A failed parse leaves the previous date unchanged.
            this.date = dateFormat.parse(st);
        } catch (ParseException ex) {
            return "Wrong date/time format: " + st;
        }
        return null;

    }

    @Override
    public String valueAsString() {
        // "not set" is shown only for a required parameter before it is parsed.
        return date != null ? dateFormat.format(date) : "not set";
    }
}
