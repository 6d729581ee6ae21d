// Stand-in for the vendor's XForms error collector oracle.xml.xforms.XFormsError: the messages of
// the errors met while processing a document.
package oracle.xml.xforms;

import java.util.ArrayList;
import java.util.List;

public class XFormsError
{
  private final List<String> messages = new ArrayList<>();

  public void addError(String message)
  {
    messages.add(message);
  }

  public int getNumberOfErrors()
  {
    return messages.size();
  }

  /** The messages, one a line, and forgets them. */
  public String flushErrorMessages()
  {
    String s = String.join("\n", messages);
    messages.clear();
    return s;
  }

  /** Whether warnings are shown with the errors; the processing here reports errors only. */
  public void showWarnings(boolean show)
  {
    showWarnings = show;
  }

  private boolean showWarnings;

  public void reset()
  {
    messages.clear();
  }
}
