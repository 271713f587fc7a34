package com.cydanex.utils.programparameters;

import java.util.UUID;

//----------
//- CLASS: UUIDParameter
//----------
/**
 * Parser for java.util.UUID parameter type.
 * <br><br>
 *
 */
public class UUIDParameter extends Parameter {

  // Parsed UUID:
  private UUID uuid = null;

  //----------
  //- CREATOR
  //----------
  public UUIDParameter( String key, String help, boolean required ) { super(key,help,required); }

  //----------
  //- OTHER METHODS
  //----------
  /**
   * Get value.
   * @return UUID in parameter.
   */
  public UUID getUUID() { return(uuid); }
  /**
   * Set only after a successful parse; a failed parse leaves any earlier value in place.
   */
  @Override public boolean isSet() { return(uuid != null); }
  @Override public String parse( String st ) {
    // Any exception from UUID.fromString, including the syntax error, becomes a message rather
    // than being thrown.
    try { uuid = UUID.fromString(st); }
    catch( Exception e ) { return("Illegal UUID syntax: " + st); }
    return null;
  }
  @Override public String valueAsString() { return(uuid != null ? uuid.toString() : "null"); }
}
