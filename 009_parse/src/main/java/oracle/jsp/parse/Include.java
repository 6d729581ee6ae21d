package oracle.jsp.parse;

import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Include.java - class to represent <include> elements in the global-includes
 *               .xml file
 */

public class Include
{
  public static final int GLOBAL_INCLUDE_TOP = 0;
  public static final int GLOBAL_INCLUDE_BOTTOM = 1;

  protected Vector intos;

  private String fileName;
  private int position;
  private int intoNum = 0;

  public Include()
  {
    intos = new Vector();
  }

  public Vector getIntos()
  {
    return intos;
  }

  public String getFileName()
  {
    return fileName;
  }

  public int getPosition()
  {
    return position;
  }

  // Add a file to be globally included to this object
  protected void addFileName(String fileName) throws IllegalArgumentException
  {
    // If fileName isnt absolute, throw an Exception
    if (!fileName.startsWith("/"))
      throw (new IllegalArgumentException(fileName + " must start with /"));

    this.fileName = fileName;
  }

  // Add position to the object - top or bottom
  protected void addPosition(String posit)
  {
    // Any value other than "bottom" in any case, including an empty attribute, means top.
    position = (posit.equalsIgnoreCase("bottom") ?
                 GLOBAL_INCLUDE_BOTTOM : GLOBAL_INCLUDE_TOP);
  }

  // load the inteos vector
  protected void loadIntos(Element e)
  {
    Into into = new Into();
    into.addDirectory(e.getAttribute("directory"));
    into.addSubdirectory(e.getAttribute("subdir"));
    // Intos keep document order.
    intos.add(intoNum, into);
    intoNum++;
  }
}
