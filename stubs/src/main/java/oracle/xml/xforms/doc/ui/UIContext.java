// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.ui.UIContext: the user interface
// state of one interaction: the messages raised (per element and played on the server), the
// messages the client played, the focus and whether the client is to disconnect.
package oracle.xml.xforms.doc.ui;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsMessage;

public class UIContext
{
  private final Map<XFormsAbstractElement, Vector> elementMessages = new HashMap<>();
  private final Vector playedMessages = new Vector();
  private final List<String> messageIds = new ArrayList<>();
  private final List<String> clientPlayed = new ArrayList<>();
  private String focus;
  private boolean disconnect;
  private int messageCount;

  public String nextMessageId()
  {
    return "m" + (++messageCount);
  }

  /** A message raised for an element (shown with it). */
  public void addElementMessage(XFormsAbstractElement element, XFormsMessage message)
  {
    elementMessages.computeIfAbsent(element, k -> new Vector()).add(message);
    messageIds.add(message.getMessageId());
  }

  public Vector getElementMessages(XFormsAbstractElement element)
  {
    return elementMessages.get(element);
  }

  /** A message played on the server (shown on its own). */
  public void addPlayedMessage(XFormsMessage message)
  {
    playedMessages.add(message);
    messageIds.add(message.getMessageId());
  }

  public Enumeration getPlayedMessages()
  {
    return playedMessages.elements();
  }

  public String[] getMessageIds()
  {
    return messageIds.toArray(new String[0]);
  }

  public void addMessagesPlayedByClient(String ids)
  {
    clientPlayed.add(ids);
  }

  public String getFocus()
  {
    return focus;
  }

  public void setFocus(String uid)
  {
    focus = uid;
  }

  public boolean isDisconnect()
  {
    return disconnect;
  }

  public void setDisconnect(boolean disconnect)
  {
    this.disconnect = disconnect;
  }
}
