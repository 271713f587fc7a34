package com.cydanex.utils.programparameters;

/**
 * Host:Port program parameter.
 * 
 */
public class HostPortParameter extends Parameter {

    private String host;
    private int port;

    /**
     * Creates Host:Port program parameter.
     * @param key String: parameter key
     * @param help String: parameter help text
     */
    public HostPortParameter(String key, String help) {
        // No defaults, so the parameter is required.
        super(key, help, true);
        this.host = null;
        this.port = 0;
    }

    /**
     * Creates Host:Port program parameter with default values.
     * @param key String: parameter key
     * @param help String: parameter help text
     * @param defaultHost String: default host name
     * @param defaultPort int: default port number
     */
    public HostPortParameter(String key, String help, String defaultHost, int defaultPort) {
        super(key, help + " (default:~" + defaultHost + ":" + defaultPort + ")", false);
        this.host = defaultHost;
        this.port = defaultPort;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public boolean isSet() {
        return this.host != null;
    }

    @Override
    public String parse(String st) {
        int p = st.indexOf(':');
        // The colon must split non-empty host and port parts. The first colon is used, so "a:b:80"
        // has port text "b:80" and fails.
        if (p <= 0 || p == st.length() - 1) {
            return "Must have format 'host:port'";
        }
        // The host is stored before the port is validated, so a failed parse leaves it changed.
        this.host = st.substring(0, p);
        try {
            port = Integer.parseInt(st.substring(p + 1));
        } catch (NumberFormatException ex) {
            return "Illegal port number " + st.substring(p + 1);
        }
        // Only ports from 1024 to 65535 pass; a rejected number is still stored in port.
        if (port >= 1024 && port <= 65535) {
            return null;
        }
        return "Illegal port number " + port;
    }

    @Override
    public String valueAsString() {
        return host + ":" + port;
    }
}
