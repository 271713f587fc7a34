package com.cydanex.utils.programparameters;

//----------
//- CLASS: StringParameter
//----------
/**
 * Parser of string parameter.
 * <br><br>
 *
 */
public class StringParameter extends Parameter {

  // Parsed string:
  private String string = null;
  // Is empty string ok:
  private final boolean emptyOk;

  //----------
  //- CREATOR
  //----------
  /**
   * Default creator (no default value).
   * @param key Keyword which identifies parameter.
   * @param help Help for parameter.
   * @param emptyOk Is empty string ok.
   * @param required Is parameter required.
   */
  public StringParameter( String key, String help, boolean emptyOk, boolean required ) {
    super(key,help,required);
    this.emptyOk = emptyOk;
  }

  /**
   * Creator with default value.
   * @param key Keyword which identifies parameter.
   * @param help Help for parameter.
   * @param emptyOk Is empty string ok.
   * @param def Default value if not set.
   */
  public StringParameter( String key, String help, boolean emptyOk, String def ) {
    // The '~' keeps "(default:" and its value on one line when wrapped in usage output.
    super(key,help + " (default:~" + def + ")",false);
    this.emptyOk = emptyOk;
    string = def;
  }

  //----------
  //- OTHER METHODS
  //----------
  /**
   * Get value.
   * @return String in parameter.
   */
  public String getString() { return(string); }
  /**
   * With a default, the parameter counts as set even if it never appears on the command line.
   */
  @Override public boolean isSet() { return(string != null); }
  @Override public String parse( String st ) {
    // An empty value ("key=") is stored as "" when emptyOk is set; it never sets the value back to
    // null.
    if( st.isEmpty() && !emptyOk )
      return "Expecting non-empty string";
    string = st;
    return null;
  }
  @Override public String valueAsString() { return(string == null ? "not set" : '\'' + string + '\''); }
}
