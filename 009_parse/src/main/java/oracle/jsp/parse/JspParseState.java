package oracle.jsp.parse;

import java.io.File;
import java.util.Vector;

/**
 * The state of the translation of one page: its settings, the web application
 * it belongs to, the file being read and the errors reported so far.
 */
public class JspParseState
{
  /**
   * Where the translator is in its input.
   */
  public static class Position
  {
    /** Web-application path of the file being read, such as "/dir/page.jsp". */
    public String currentSourceFile;
  }

  public Jsp2JavaParms parms;
  public Position position = new Position();
  /** Folder of the web application; web-application paths resolve against it. */
  public File appRoot;
  /** When true, reported errors are collected in parseErrors instead of thrown. */
  public boolean collectErrors;
  public Vector parseErrors = new Vector();

  public JspParseState(Jsp2JavaParms parms, File appRoot, String currentSourceFile)
  {
    this.parms = parms;
    this.appRoot = appRoot;
    this.position.currentSourceFile = currentSourceFile;
  }

  /**
   * Reports a parse error. It is recorded; then, unless errors are collected,
   * it is thrown. Returns true when the caller should stop its current step.
   */
  public boolean throwParseException(JspParseException e)
    throws JspParseException
  {
    parseErrors.addElement(e);
    if (!collectErrors)
      throw e;
    return true;
  }
}
