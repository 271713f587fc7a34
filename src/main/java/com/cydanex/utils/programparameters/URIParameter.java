package com.cydanex.utils.programparameters;

import com.cydanex.utils.StringUtils;

import java.net.URI;
import java.net.URISyntaxException;

//----------
//- CLASS: URIParameter
//----------
/**
 * Parser for java.net.URI parameter type.
 * <br><br>
 *
 */
public class URIParameter extends Parameter {

  // Parsed URI:
  private URI uri = null;
  // Is empty URI ok:
  private boolean emptyOk = false;
  // Is it set:
  private boolean set = false;

  //----------
  //- CREATOR
  //----------
  public URIParameter( String key, String help, boolean required ) { super(key,help,required); }

  /**
   * Creator with default parameter value.
   * @param key
   * @param help
   * @param def Default value.
   * @param emptyOk Is empty URI ok. If false, and it is empty, parsing error will appear. Even when passed "uri=".
   */
  public URIParameter( String key, String help, URI def, boolean emptyOk ) {
    // '~' keeps the default text together when usage is wrapped.
    super(key,help + " (default:~" + def + ")",false);
    uri = def;
    this.emptyOk = emptyOk;
    // Counts as set even when def is null, so a required check would pass with a null URI.
    set = true;
  }

  /**
   * Calls the other creator with emptyOk = false.
   * @param key
   * @param help
   * @param def Default value.
   */
  public URIParameter( String key, String help, URI def ) { this(key, help, def, false); }

  //----------
  //- OTHER METHODS
  //----------
  /**
   * Get value.
   * @return URI in parameter.
   */
  public URI getURI() { return(uri); }
  /**
   * Tracked apart from uri because an accepted empty value sets uri to null yet still counts as
   * set.
   */
  @Override public boolean isSet() { return(set); }
  @Override public String parse( String st ) {
    if( !st.isEmpty() ) {
      try { uri = StringUtils.uriFromString(st); }
      catch( URISyntaxException ex ) { return ex.getReason(); }
    } else {
      // Without emptyOk, "key=" is rejected and any default stays. With it, the value is cleared
      // to null.
      if( !emptyOk ) return "Empty URI not allowed";
      uri = null;
    }
    set = true;
    return null;
  }
  @Override public String valueAsString() { return(uri == null ? "not set" : uri.toString()); }
}
