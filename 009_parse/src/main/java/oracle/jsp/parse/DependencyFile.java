package oracle.jsp.parse;

import java.io.Serializable;

/**
 * A file a translated page depends on, with its last-modified time when the page was translated.
 */
public class DependencyFile implements Serializable
{
  public String fileName;
  public long lastModified;
}
