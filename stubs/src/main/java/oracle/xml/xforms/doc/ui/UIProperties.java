// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.ui.UIProperties: holds the user
// interface state (UIContext) of a document's current interaction.
package oracle.xml.xforms.doc.ui;

public class UIProperties
{
  private UIContext context = new UIContext();

  public UIContext getUIContext()
  {
    return context;
  }

  /** Starts a new interaction with an empty state. */
  public void resetUIContext()
  {
    context = new UIContext();
  }
}
