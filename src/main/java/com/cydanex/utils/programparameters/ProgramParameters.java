package com.cydanex.utils.programparameters;

import com.cydanex.utils.StringUtils;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

//----------
//- CLASS: ProgramParameters
//----------
/**
 * A parser of command line parameters of a program.  Each parameter has form keyword=value.  Keywords are
 * parameter names, and values are parameter values.  Values are parsed by corresponding parsers according to
 * the type of the parameter (they might be strings, numbers, etc).
 * <br><br>
 * Parameters are passed to the constructor.  Don't reuse parameters in other ProgramParameters
 * objects.
 * <br><br>
 *
 */
public class ProgramParameters {

  // Parameter keywords, in order received:
  private final List<String> keyOrder = new LinkedList<>();

  // List of all parameters:
  private final Map<String,Parameter> options = new HashMap<>();

  // Exit keyword:
  private final String exitString;

  //----------
  //- CREATOR
  //----------
  /**
   * Default creator.
   * @param exitString String to search for when processing.  Encountering this string should end program.  This
   * method doesn't know what to do in that case so no error or "required fields missing" message will be
   * returned when found.
   * @param parms Parameters to add.
   */
  public ProgramParameters( String exitString, Parameter ...parms ) {
    this.exitString = exitString;
    for( Parameter parm : parms ) {
      keyOrder.add(parm.getKey());
      // A duplicate key replaces the earlier parameter in the map but stays twice in keyOrder, so
      // it is shown twice in usage and settings.
      options.put(parm.getKey(), parm);
    }
  }

  //----------
  //- OTHER METHODS
  //----------
  /**
   * Parse passed command line arguments according the parameters of this object.  Missing values are left
   * untouched.
   * @param args
   * @return null if successful or exit string (if found) or error message that should be reported.  There is
   * no type of error to specify because it might be parsing problem or required fields missing error.  It's
   * only message that should be logged.
   */
  public String parse( String[] args ) {
    // Stops at the first exit string or error; later arguments are not parsed, and the required
    // check below is skipped.
    for( String arg : args ) {
      // Exit string:
      if( arg.equals(exitString) ) return exitString;
      // Arg parsing:
      int p = arg.indexOf('=');
      // p == 0 means an empty key ("=x"), rejected like an argument with no '='. Only the first
      // '=' splits, so "a=b=c" gives key "a" and value "b=c".
      if( p <= 0 ) return "Argument must have form key=value: " + arg;
      String key = arg.substring(0, p);
      String value = arg.substring(p + 1);
      Parameter parm = options.get(key);
      if( parm == null ) return "Unknown option: " + key;
      String err = parm.parse(value);
      if( err != null ) return "Error for option '" + key + "': " + err;
    }
    // Checking if everything set and building return value:
    String ret = new String();
    // Counts missing required options; also picks the singular or plural wording of the final
    // message.
    int j = 0;
    // Iterates the map, so missing keys are listed in hash order, not in the order given to the
    // constructor.
    for( Parameter parm : options.values() ) {
      if( parm.isRequired() && !parm.isSet() ) {
        if( j != 0 ) ret += ",";
        ret += parm.getKey();
        j++;
      }
    }
    // Example: two missing keys a and b give "Required options: a,b" (order may vary).
    return ( j == 0 ) ? null : "Required option" + ( j == 1 ? ": " : "s: " ) + ret;
  }

  /**
   * One toString() per parameter, in constructor order.
   */
  public List<String> getSettings() {
    List<String> ret = new ArrayList<>(keyOrder.size());
    for( String key : keyOrder )
      ret.add(options.get(key).toString());
    return ret;
  }

  //----------
  //- PRIVATE METHODS
  //----------
  /**
   * Breaks strings into chunks of width width.  Returned strings are trimmed at tail.
   * @param st String to split.
   * @param width Split width.
   * @param indent Indent this string.
   * @return List of strings.
   */
  private static List<String> wrap( String st, int width, String indent ) {
    List<String> ret = new LinkedList<>();
    int p;
    while( st.length() > width ) {
      // Searches back from width for a space. With no space, p ends at 0 and the chunk is just the
      // first character.
      for( p = width ; p > 0 && st.charAt(p) != ' ' ; p-- );
      // '~' marks a space that must not break a line, for example in " (default:~x)", and becomes
      // a real space only after splitting.
      ret.add(StringUtils.tailTrim(st.substring(0, p + 1)).replace('~', ' '));
      // The continuation is prefixed with the indent. If the indent is not shorter than width, the
      // loop may never end.
      st = indent + st.substring(p + 1);
    }
    ret.add(StringUtils.tailTrim(st).replace('~', ' '));
    return ret;
  }

  private static void printList( PrintStream out, List<String> strings ) {
    for( String st : strings )
      out.println(st);
  }

  /**
   * Print to passed output usage.
   * @param out
   * @param width Max width.
   * @param firstIndent Indent for first string
   * @param labelLength Parameter label size (keyword length).
   * @param followingIndents Indent for second and following rows of description.
   */
  public void showUsage( PrintStream out, int width, String firstIndent, int labelLength, String followingIndents ) {
    for( String key : keyOrder ) {
      Parameter parm = options.get(key);
      printList(out,wrap(firstIndent + StringUtils.rightPad(parm.getKey(), labelLength) + parm.getHelp(), width, followingIndents));
    }
  }

  /**
   * Print usage.  Lines will be at most width characters.
   * @param out
   * @param width
   */
  public void showUsage( PrintStream out, int width ) {
    int max = 0;
    for( Parameter parm : options.values() ) {
      int len = parm.getKey().length();
      if( len > max ) max = len;
    }
    // Labels are padded to the longest key plus 2 after a 2-space first indent, so wrapped lines
    // use max+4 spaces and line up under the help text.
    showUsage(out, width, "  ", max + 2, StringUtils.spaces(max + 4));
  }
}
