/*
 * Holds a file and its content type as a serializable pair; both are checked only here, at
 * construction.
 */
package oracle.panama.http.util;

import java.io.File;
import java.io.Serializable;

public class HttpFileParameter
  implements Serializable
{
  private File file;
  private String contentType;
  
  public HttpFileParameter(File file, String contentType)
  {
    // The file must exist and be a regular file rather than a directory, and the content type must
    // be non-empty.
    if ((file == null) || (!file.exists()) || (!file.isFile())) {
      throw new IllegalArgumentException("file == null || !file.exists() || !file.isFile()");
    }
    if ((contentType == null) || (contentType.length() == 0)) {
      throw new IllegalArgumentException("contentType == null || contentType.length() == 0");
    }
    this.file = file;
    this.contentType = contentType;
  }
  
  public File getFile()
  {
    return file;
  }
  
  public String getContentType()
  {
    return contentType;
  }
}
