/*
 * Shared timeouts, ports, separators, thread priorities and write-queue limits for the protocol's
 * programs, plus one command-line parsing helper.
 */
package com.cydanex.protocol;

import com.cydanex.utils.Duration;
import com.cydanex.utils.programparameters.Parameter;
import com.cydanex.utils.programparameters.ProgramParameters;

public class TracTracDefaults {
    public static final Duration DefaultTimeout = new Duration(20, Duration.Unit.SECONDS);
    public static final Duration DefaultKeepAlive = new Duration(10, Duration.Unit.SECONDS);
    public static final Duration DefaultReconnect = new Duration(5, Duration.Unit.SECONDS);
    public static final Duration DefaultListenRetry = new Duration(5, Duration.Unit.SECONDS);
    public static final Duration LommyTimeout = new Duration(10, Duration.Unit.MINUTES);
    public static final Duration WeatherStationTimeout = new Duration(2, Duration.Unit.MINUTES);

    public static final int Broker_DeviceHandler_port = 1099;
    public static final int Broker_LiveDataServer_port = 1111;
    public static final int DataServer_live_port = 1112;
    public static final int DataServer_stored_port = 1113;
    public static final int MobileServer_port = 5100;

    public static final String parameterHelpString = "help";
    public static final int ShowOptionsWidth = 78;
    public static final String event_race_seperator = ",";
    public static final String event_type_seperator = "|";

    public static final int StoredDataAsioPriority = -5;
    public static final int LiveDataServerTCP_clientWriteQueueLimit_Broker = 1000;
    public static final int LiveDataServerTCP_clientWriteQueueLimit_DataServer = 200;

    public static final int ioThreadPriority = 5;
    public static final int storedDataThreadPriority = 4;

    /**
     * Builds ProgramParameters with "help" as the help option and parses args; a null result means
     * success. Any other result is printed to stderr unless it equals parameterHelpString, then
     * usage is shown wrapped at 78 columns and false is returned, so a help request and a bad
     * argument both yield false.
     */
    public static boolean parseParameters(String[] args, Parameter...parms) {
        ProgramParameters options = new ProgramParameters(parameterHelpString, parms);
        String err = options.parse(args);
        if (err != null) {
            if (!parameterHelpString.equals(err)) System.err.println(err);
            System.err.println();
            options.showUsage(System.err, ShowOptionsWidth);
            System.err.println();
            return false;
        }
        return true;
    }
}
