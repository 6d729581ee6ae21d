package oracle.jsp.parse;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 *  Interface Jsp2Java defines the interface for transforming JSP to
 *  Java servlet source code. Two methods allow converting JSP either to
 *  simple Java or to SQLJ; the specified JSP file might contain embedded
 *  SQLJ statements, but only parts of it can be emitted as SQLJ. It is
 *  possible to specify a subset of the file to be processed, which
 *  specifically allows the converter to emulate the result of a
 *  <jsp:include> action.
 *
 * @see JspParseException
 **/

public interface Jsp2Java
{
  /**
   * These are chunk types passed as chunkType to transform, and they choose the translator's
   * starting state. They share the values 0 and 1 with JAVA and SQLJ, so an int alone does not
   * tell which set it belongs to.
   */
  public static final int JSPPAGE = 0;
  public static final int JSPGLOBALS = 1;

  /**
   * These language codes are distinct in meaning from the chunk types above, despite their equal
   * values.
   */
  public static final int JAVA = 0;
  public static final int SQLJ = 1;

  /**
   * These are the lower-case text forms of the two language codes.
   */
  public static final String JAVA_STR = "java";
  public static final String SQLJ_STR = "sqlj";

  /**
   * The class name is held as a string, so nothing here requires that class to be loadable.
   */
  public static final String ORION_JSP_BASE = "com.orionserver.http.OrionHttpJspPage";

  /** Translate a JSP file (not expected to contain SQLJ) to Java without
   *  generating any #sql statements. This method asserts an invariant
   *  that all sources of SQLJ must have been already translated to pure
   *  Java; cannot contain any SQLJ
   *
   * @param  parms     default parameters for the transformation
   * @param  source    as a reader for a JSP source
   * @param  state     a Writer to receive the generated Java
   * @return int	 indication of what was found in the JSP, tells if
   *                   <%@ jsp language="sqlj" %> directive
   **/

  public int transform(Jsp2JavaParms parms, Reader source, Writer state)
    throws JspParseException, JspEncodingException, IOException;

  /** Translate a JSP chunk (not expected to contain SQLJ) to Java without
   *  generating any #sql statements. This method asserts an invariant
   *  that all sources of SQLJ must have been already translated to pure
   *  Java; cannot contain any SQLJ
   *
   * @param  parms     default parameters for the transformation
   * @param  source    as a reader for a JSP source
   * @param  state     a Writer to receive the generated Java
   * @param  chunkType indicates the language within which the translator
   *                   should expect to find the chunk being translated
   *                   (i.e., determines the starting state of the tranlator;
   *                   should be JSPPAGE for pages and JSPGLOBALS for
   *                   globals
   * @return int	 indication of what was found in the JSP, tells if
   *                   <%@ jsp language="sqlj" %> directive
   **/

  public int transform(Jsp2JavaParms parms, Reader source, Writer state,
		       int chunkType)
    throws JspParseException, JspEncodingException, IOException;

  /** Translate a JSP file optionally containing SQLJ and emit Java without
   *  processing any #sql statements, but emit SQLJ as SQLJ and fish out the
   *  SQLJ with names of types and iterators.
   *
   * @param  parms     default parameters for the transformation
   * @param  source    as a reader for a JSP source
   * @param  java      specify a Writer to receive the bulk of the Java
   * @param  sqlj      specify an OutputStream to receive bare SQLJ sections
   * @return int	 indication of what was found in the JSP, tells if
   *                   <%@ jsp language="sqlj" %> directive
   **/

  public int transform(Jsp2JavaParms parms,
			Reader source, Writer java,
			OutputStream sqlj, int parseState)
    throws JspParseException, JspEncodingException, IOException;

  /** Translate a JSP file to Java, sending bare SQLJ sections to a
   *  separate stream.
   *
   * @param  parms     default parameters for the transformation
   * @param  source    as a reader for a JSP source
   * @param  java      specify a Writer to receive the bulk of the Java
   * @param  sqlj      specify an OutputStream to receive bare SQLJ sections
   * @return int	 indication of what was found in the JSP, tells if
   *                   <%@ jsp language="sqlj" %> directive
   **/

  public int transform(Jsp2JavaParms parms,
			Reader source, Writer java,
			OutputStream sqlj)
    throws JspParseException, JspEncodingException, IOException;

  /**
   * This takes a language code such as JAVA or SQLJ. The text it returns is chosen by the
   * implementation.
   */
  public String languageAsString(int language);

}
