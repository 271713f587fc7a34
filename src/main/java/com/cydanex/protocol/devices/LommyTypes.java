/*
 * Minor codes OR-ed with the Lommy major code to tag each Lommy record.
 */
package com.cydanex.protocol.devices;

public class LommyTypes {
    public final static int Command = 1;
    public final static int Disconnect = 2;
    public final static int Gone = 3;
    public final static int Logon = 4;
    public final static int UnitStat = 5;
}
