package com.cydanex.utils.programparameters;

import com.cydanex.autolog.Logger;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Client parameter management class.
 * Manages the reading of parameters from a file and their setup.
 * Extend the class to add client specific parameter setup and manipulation.
 * 
 */
public class ClientParameters {

    /**
     * Parameter file URL, may be null
     */
    private URL parametersURL;
    private static final Logger logger = Logger.getLogger(ClientParameters.class);
    /**
     * Parameter storage in memory
     */
    private HashMap<String, String> keyvals = null;

    /**
     * Creates client parameters read from a file
     * @param parURL File containing parameter setup for the client
     */
    public ClientParameters(URL parURL) {
        parametersURL = parURL;
        readParametersFromFile(parURL);
    }

    /**
     * Read program parameters from file if file exists
     */
    public void readParametersFromFile(URL parURL) {
        logger.debug("Reading parameters from "+parURL);
        if (keyvals == null) {
            keyvals = new HashMap<String, String>();
        }
        BufferedReader parFile = null;
        int linecount = 0;
        int keyvalcount = 0;
        try {
            // Parameter files are read as ISO-8859-15, not the platform default.
            parFile = new BufferedReader(new InputStreamReader(parURL.openStream(), "ISO-8859-15"));
            String line = "";
            while ((line = parFile.readLine()) != null) {

                String[] keyval = line.split(":", 2);
                if (keyval.length == 2) {
                    // A leading '-' removes a key already stored, including one from an earlier
                    // file, so later files can cancel earlier entries.
                    if (keyval[0].startsWith("-")) { // Remove parameter
                        String keyToRemove = keyval[0].substring(1);
                        String removed = keyvals.remove(keyToRemove.toLowerCase());
                        if (removed != null) {
                            keyvalcount--;
                        }
                    } else {
                        // Keys are lower-cased on store and lookup, so keys are case-insensitive;
                        // values keep case and whitespace. A repeated key overwrites yet still
                        // increments keyvalcount.
                        keyvals.put(keyval[0].toLowerCase(), keyval[1]);
                        keyvalcount++;
                    }
                }
                linecount++;
            }
        } catch (IOException e) {
            logger.error("Cannot read parameter file " + e.getMessage());
        } finally {
            // Logged even after a read error, so the counts may be partial.
            logger.debug("Succesfully read " + linecount + " - " + keyvalcount + " parameters");
            try {
                // parFile is null if openStream failed; the resulting exception is swallowed here.
                parFile.close();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Setup (change) default parameters.
     * Extend this method to add your own program parameters
     * If parameter file does not have parameters host and filebase,
     * these are automatically filled from the given URL
     */
    public void SetupDefaultParameters(URL parURL) {
        if (!isParameter("host")) {
            if (parURL.getProtocol().startsWith("file")) {
                setParameter("host", parURL.getProtocol() + ":" + parURL.getHost());
            } else {
                setParameter("host", parURL.getProtocol() + "://" + parURL.getAuthority());
            }
        }
        if (!isParameter("filebase")) {
            // A leading '/' yields an empty first element, so filebase keeps the leading slash and
            // drops the last element. Example: "/a/b/p.txt" splits to ["", "a", "b", "p.txt"] and
            // gives "/a/b".
            String[] pa = parURL.getPath().split("/");
            String filebase = "";
            if (pa.length > 1) {
                filebase = pa[0];
            }
            for (int i = 1; i < pa.length - 1; i++) {
                filebase = filebase + "/" + pa[i];
            }
            if (parURL.getProtocol().startsWith("file")) {
                setParameter("filebase", parURL.getProtocol() + ":" + parURL.getHost() + filebase);
            } else {
                setParameter("filebase", parURL.getProtocol() + "://" + parURL.getAuthority() + filebase);
            }
        }
    }

    /**
     * Get path part of the URL.
     * @param in URL which contains file with URL and a path to the file.
     * @return URL containing only the path to the file
    */
    public static URL GetURLPath(URL in) {
        // Same path trimming as SetupDefaultParameters: the file name, the last path element, is
        // dropped.
        String[] pa = in.getPath().split("/");
        String urlpathstr = "";
        if (pa.length > 1) {
            urlpathstr = pa[0];
        }
        for (int i = 1; i < pa.length - 1; i++) {
            urlpathstr = urlpathstr + "/" + pa[i];
        }
        try {
            if (in.getProtocol().startsWith("file")) {
                return new URL(in.getProtocol() + ":" + in.getHost() + urlpathstr);
            } else {
                return new URL(in.getProtocol() + "://" + in.getAuthority() + urlpathstr);
            }
        } catch (MalformedURLException e) {
        }
        // Returned only when the rebuilt URL is malformed.
        return null;
    }

    /**
     * Replace file name in the URL.
     * @param in URL which contains file with URL and a path to the file.
     * @param newFileName file name to replace
     * @return URL containing only the new file name
    */
    public static URL UpdateURLFileName(URL in, String newFileName) {
        String[] pa = in.getPath().split("/");
        String urlpathstr = "";
        // A path of only slashes, such as "/", splits to no elements, so the new name follows one
        // slash.
        if (pa.length == 0) {
            urlpathstr = "/" + newFileName;
        } else {
            // The last path element is replaced, e.g. "/a/b/p.txt" with "q.txt" gives
            // "/a/b/q.txt".
            urlpathstr = pa[0];
            for (int i = 1; i < pa.length - 1; i++) {
                urlpathstr = urlpathstr + "/" + pa[i];
            }
            urlpathstr = urlpathstr + "/" + newFileName;
        }
        try {
            if (in.getProtocol().startsWith("file")) {
                return new URL(in.getProtocol() + ":" + in.getHost() + urlpathstr);
            } else {
                return new URL(in.getProtocol() + "://" + in.getAuthority() + urlpathstr);
            }
        } catch (MalformedURLException e) {
        }
        return null;
    }

    /**
     * Store parameter value
     * @param key String: parameter name
     * @param value String: parameter value
     * @return String: previous value or null if there was none
     */
    public String setParameter(String key, String value) {
        if (keyvals == null) {
            keyvals = new HashMap<String, String>();
        }
        logger.debug("Set parameter (key,value)=("+key+","+value+")");
        return keyvals.put(key.toLowerCase(), value);
    }

    /**
     * Retrieve parameter value
     * @param key String: parameter name
     * @return true if parameter is found
     */
    public boolean isParameter(String key) {
        // Throws NullPointerException after resetParameters, since keyvals is then null until the
        // next set or read.
        return keyvals.containsKey(key.toLowerCase());
    }

    /**
     * Retrieve String parameter value
     * @param key String: parameter name
     * @return String: value or null if not found
     */
    public String getParameter(String key) {
        return keyvals.get(key.toLowerCase());
    }

    /**
     * Retrieve UUID parameter value
     * @param key String: parameter name
     * @return UUID: value
     */
    public UUID getParameterUUID(String key) {
        // A missing key throws NullPointerException here.
        String value = keyvals.get(key.toLowerCase()).trim();
        try {
            return UUID.fromString(value);
        }
        catch (IllegalArgumentException ex){
            // For a value that is not a UUID, each of the first 4 chars is folded into mostsig and
            // the next 4 into leastsig as base-256 digits. Example: "ab" gives mostsig 97*256+98 =
            // 24930 and leastsig 0. Characters past the eighth are ignored.
            long mostsig = 0;
            long leastsig = 0;
            int i=0;
            for (i=0;i<value.length() && i<4;i++){
                mostsig  = mostsig*256+value.charAt(i);
            }
            for (;i<value.length() && i<8;i++){
                leastsig = leastsig*256+value.charAt(i);
            };
            UUID res = new UUID(mostsig,leastsig);
            logger.warn("Key: "+key+" is not a valid UUID, trying to recover");
            logger.warn("  value "+ value+" becomes UUID="+res.toString());
            return res;
        }
    }

    /**
     * Verify parameter and add filebase in front of file name
     */
    public URL makeProperURL(String value) {
        // If parameter value is file name, prefix it with filebase
        if (!value.startsWith("http://") && !value.startsWith("https://") && !value.startsWith("file://")) {
            // Without a filebase, a relative name is passed on unchanged.
            if (isParameter("filebase")) {
                value = getParameter("filebase") + "/" + value;
            }
        }
        return nameToUrl(value);
    }

    /**
     * Retrieve URL parameter value.
     * If value is not a full URL, it is prefixed with the filebase parameter
     * @param key String: parameter name
     * @return URL: parameter URL
    */
    public URL getParameterURL(String key) {
        // A missing key throws NullPointerException.
        return makeProperURL(keyvals.get(key.toLowerCase()).trim());
    }

    /**
     * Retrieve float parameter value
     * @param key String: parameter name
     * @return float: parameter value or 0 if not found
     */
    public float getParameterFloat(String key) {
        return getParameterFloat(key, 0.0f);
    }

    /**
     * Retrieve float parameter value
     * @param key String: parameter name
     * @param defaultValue float: default value
     * @return float: parameter value
     */
    public float getParameterFloat(String key, float defaultValue) {
        String val = keyvals.get(key.toLowerCase());
        // An empty value is treated like a missing key. A value that does not parse logs an error
        // and falls back to the default.
        if (val == null || val.length() == 0) { // Use default value
            return defaultValue;
        }
        float valFloat;
        try {
            valFloat = Float.parseFloat(val.trim());
        } catch (NumberFormatException e) {
            logger.error("Cannot parse float parameter " + key + " - " + e.getMessage());
            return defaultValue;
        }
        return valFloat;
    }

    /**
     * Retrieve double parameter value
     * @param key String: parameter name
     * @return double: parameter value or 0 if not found
     */
    public double getParameterDouble(String key) {
        return getParameterDouble(key, 0.0);
    }

    /**
     * Retrieve double parameter value
     * @param key String: parameter name
     * @param defaultValue double: default value
     * @return double: parameter value
     */
    public double getParameterDouble(String key, double defaultValue) {
        String val = keyvals.get(key.toLowerCase());
        if (val == null || val.length() == 0) { // Use default value
            return defaultValue;
        }
        double valDouble;
        try {
            valDouble = Double.parseDouble(val.trim());
        } catch (NumberFormatException e) {
            logger.error("Cannot parse double parameter " + key + " - " + e.getMessage());
            return defaultValue;
        }
        return valDouble;
    }

    /**
     * Retrieve int parameter value
     * @param key String: parameter name
     * @return integer: parameter value or 0 if not found
     */
    public int getParameterInt(String key) {
        return getParameterInt(key, 0);
    }

    /**
     * Retrieve integer parameter value
     * @param key String: parameter name
     * @param defaultValue integer: default value
     * @return integer: parameter value
     */
    public int getParameterInt(String key, int defaultValue) {
        String val = keyvals.get(key.toLowerCase());
        if (val == null || val.length() == 0) { // Use default value
            return defaultValue;
        }
        int valInt;
        try {
            valInt = Integer.parseInt(val.trim());
        } catch (NumberFormatException e) {
            logger.error("Cannot parse integer parameter " + key + " - " + e.getMessage());
            return defaultValue;
        }
        return valInt;
    }

    /**
     * Retrieve long parameter value
     * @param key String: parameter name
     * @return long: parameter value or 0 if not found
     */
    public long getParameterLong(String key) {
        return getParameterLong(key, 0L);
    }

    /**
     * Retrieve long parameter value
     * @param key String: parameter name
     * @param defaultValue long: default value
     * @return long: parameter value
     */
    public long getParameterLong(String key, long defaultValue) {
        String val = keyvals.get(key.toLowerCase());
        if (val == null || val.length() == 0) { // Use default value
            return defaultValue;
        }
        long valLong;
        try {
            valLong = Long.parseLong(val.trim());
        } catch (NumberFormatException e) {
            logger.error("Cannot parse integer parameter " + key + " - " + e.getMessage());
            return defaultValue;
        }
        return valLong;
    }

    /**
     * Retrieve boolean parameter value. Parameter value is false if not found
     * @param key String: parameter name
     * @return boolean: parameter value or false if not found
     */
    public boolean getParameterBoolean(String key) {
        return getParameterBoolean(key, false);
    }

    /**
     * Retrieve boolean parameter value
     * @param key String: parameter name
     * @param defaultValue boolean: default value
     * @return boolean: parameter value
     */
    public boolean getParameterBoolean(String key, boolean defaultValue) {
        String val = keyvals.get(key.toLowerCase());
        if (val == null || val.length() == 0) { // Use default value
            return defaultValue;
        }
        try {
            // Booleans are integers: any non-zero number is true. "true" does not parse and gives
            // the default.
            return (0 != Integer.parseInt(val.trim()));
        } catch (NumberFormatException e) {
            logger.error("Cannot parse boolean parameter " + key + " - " + e.getMessage());
            return defaultValue;
        }
    }

    /**
     * Retrieve Enum parameter value
     * @param enumType Enum class to get constant from
     * @param key String: parameter name
     * @return Enum: Parameter value or the first enum constant if not found
     */
    public <T extends Enum<T>> T getParameterEnum(Class<T> enumType, String key) {
        // Throws if the enum declares no constants.
        return getParameterEnum(enumType, key, enumType.getEnumConstants()[0]);
    }

    /**
     * Retrieve Enum parameter value
     * @param enumType Enum class to get constant from
     * @param key String: parameter name
     * @param defaultValue Enum: default value
     * @return Enum: parameter value
     */
    public <T extends Enum<T>> T getParameterEnum(Class<T> enumType, String key, T defaultValue) {
        String val = keyvals.get(key.toLowerCase());
        if (val == null || val.length() == 0) { // Use default value
            return defaultValue;
        }
        try {
            // The match is exact and case-sensitive once the value is trimmed.
            return (Enum.valueOf(enumType, val.trim()));
        } catch (IllegalArgumentException e) {
            logger.error("Cannot parse enum parameter " + key + " - " + e.getMessage());
            return defaultValue;
        }
    }

    /**
     * Retrieve UTC Date parameter value
     * @param key String: parameter name
     * @return long: parameter value in milliseconds, or -1 if not found or invalid
     */
    public long getParameterDateLong(String key) {
        if (keyvals.containsKey(key.toLowerCase())) {
            try {
                // A fresh formatter on each call, because SimpleDateFormat is not thread-safe.
                // Times are read as UTC.
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date datetime = formatter.parse(keyvals.get(key.toLowerCase()));
                return datetime.getTime();
            } catch (ParseException e) {
                logger.error("Cannot parse date parameter " + key + " - " + e.getMessage());
                return -1;
            }
        }
        return -1;
    }

    /**
     * Retrieve URI parameter value
     * @param key String: parameter name
     * @return URI: parameter value or null if not found
     */
    public URI getParameterURI(String key) {
        if (keyvals.containsKey(key.toLowerCase())) {
            String st = keyvals.get(key.toLowerCase());
            try {
                // "-" returns null, the same as a missing key, so callers cannot tell the two
                // apart.
                if ("-".equals(st)) { // special case: stdin or stdout
                    return null;
                }
                // With no colon the value is a file name and is resolved against filebase.
                if (st.indexOf(':') < 0) { // assume a file name
                    return getParameterURL(key).toURI();
                }
                if (st.startsWith("file:/")) {
                    return new File(st.substring(5)).toURI();
                }
                return new URI(st);
            } catch (Exception e) {
                logger.error("Cannot parse uri parameter " + key + " - " + e.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * Parameter value can be either hexdecimal string with 6 or 8 digits, i.e.,
     * 1. RRGGBB (without transparency) or
     * 2. RRGGBBAA (with transparency)
     * or 3,4 integers (0-255), separated by commas
     * For example, 00DDDD60 and 0,221,221,96 correspond to transparent dark cayan.
     * @param key parameter key
     * @return Color object, black if the value is empty, or null if the format is not recognized
    */
    public Color getParameterColor(String key) {
        String sval = keyvals.get(key.toLowerCase());
        if (sval != null && sval.length() != 0) {
            String val = sval.trim();
            String[] vec = val.split(",");
            // The comma form is tried first; a non-numeric element throws NumberFormatException
            // rather than returning null. Each number must be 0-255, or Color throws.
            if (vec.length == 3 || vec.length == 4) {
                int red = Integer.parseInt(vec[0]);
                int green = Integer.parseInt(vec[1]);
                int blue = Integer.parseInt(vec[2]);
                if (vec.length == 3) {
                    return new Color(red, green, blue);
                } else {
                    int alpha = Integer.parseInt(vec[3]);
                    return new Color(red, green, blue, alpha);
                }
            }
            // Example: "00DDDD60" gives red 0, green 13*16+13 = 221, blue 221 and alpha 6*16 = 96.
            if (val.length() == 6 || val.length() == 8) {
                int red = hexVal(val.charAt(0)) * 16 + hexVal(val.charAt(1));
                int green = hexVal(val.charAt(2)) * 16 + hexVal(val.charAt(3));
                int blue = hexVal(val.charAt(4)) * 16 + hexVal(val.charAt(5));
                if (val.length() == 6) {
                    return new Color(red, green, blue);
                } else {
                    int alpha = hexVal(val.charAt(6)) * 16 + hexVal(val.charAt(7));
                    return new Color(red, green, blue, alpha);
                }
            }
        } else {
            logger.error("Cannot parse color parameter " + key + " - empty string");
            return Color.BLACK;
        }
        // Reached when the format is neither 3-4 numbers nor 6 or 8 characters.
        return null;
    }

    /**
     * Convert hexadecimal character to integer value (0-15)
     * @param c hexadecimal character to convert
     * @return integer value 0-15
     */
    private int hexVal(char c) {
        switch (c) {
            case '0':
                return 0;
            case '1':
                return 1;
            case '2':
                return 2;
            case '3':
                return 3;
            case '4':
                return 4;
            case '5':
                return 5;
            case '6':
                return 6;
            case '7':
                return 7;
            case '8':
                return 8;
            case '9':
                return 9;
            case 'a':
            case 'A':
                return 10;
            case 'b':
            case 'B':
                return 11;
            case 'c':
            case 'C':
                return 12;
            case 'd':
            case 'D':
                return 13;
            case 'e':
            case 'E':
                return 14;
            case 'f':
            case 'F':
                return 15;
        }
        // Non-hex characters count as 0, so "ZZ0000" reads as black, not as an error.
        return 0;
    }

    /**
     * Clear all parameters
     */
    public void resetParameters() {
        // Until the next set or read, getters other than setParameter throw NullPointerException.
        keyvals = null;
    }

    /**
     * Return URL of an existing file or
     * URL which starts with "http://" or "file://"
     * @param filename String: file name, must be complete
     * @return URL or null if the name is not a valid URL
     */
    static public URL nameToUrl(String filename) {
        try {
            if (filename == null) {
                return null;
            }
            // Only these two prefixes are checked; names with other schemes fall through to the
            // file check.
            if (filename.startsWith("http://") || filename.startsWith("file://")) {
                return new URL(filename);
            }
            File file = new File(filename);
            if (file.exists()) {
                return file.toURI().toURL();
            } else {
                // A missing plain file name usually gives MalformedURLException, which is logged,
                // and null is returned.
                return new URL(filename); // Create URL which triggers open error
            }
        } catch (MalformedURLException e) {
            logger.error("Parameter URL invalid : " + filename + "\nFile most likely not found\n"+e.getMessage());
        }
        return null;
    }

    /**
     * @param otherParameters ClientParameters to be copied into this
     */
    public void Add(ClientParameters otherParameters) {
        // Entries of the other object overwrite ours when keys match. The other object must not
        // have been reset.
        for (Map.Entry<String, String> entry : otherParameters.keyvals.entrySet()) {
            this.setParameter(entry.getKey(),entry.getValue());
        }
    }

    /**
     * @return the parametersURL
     */
    public URL getParametersURL() {
        return parametersURL;
    }
}
