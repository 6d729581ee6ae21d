package oracle.jsp.parse;

/**
 * Into.java - This class represents an <into> element of an <include> element
 *             it holds information about a directory within this web
 *             application to which the file in the parent <include> should
 *             be globally included
 */

public class Into
{
  private String directory;
  private boolean subdir;

  public String getDirectory()
  {
    return directory;
  }

  public boolean getSubdir()
  {
    return subdir;
  }

  // Set the directory of this <into> element
  protected void addDirectory(String dir) throws IllegalArgumentException
  {
    // If the directory isnt absolute, throw an Exception
    if (!dir.startsWith("/"))
      throw (new IllegalArgumentException(dir + " Must start with / "));

    // The trailing "/" makes prefix matching stop at directory boundaries: "/dir" becomes "/dir/".
    if (!dir.endsWith("/"))
      directory = dir.concat("/");
    else
      directory = dir;
  }

  // Set the subdirectory attribute
  protected void addSubdirectory(String subdir)
  {
    // If subdir wasnt given in the global-include.xml, set it to
    // the default of 'true'
    if ((subdir==null) || (subdir.equals("")))
        subdir = new String("true");
    // Only "true" in any case gives true, so a value like "yes" yields false.
    this.subdir = new Boolean(subdir).booleanValue();
  }

}
