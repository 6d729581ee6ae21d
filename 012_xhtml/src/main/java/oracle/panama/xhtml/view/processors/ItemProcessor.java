package oracle.panama.xhtml.view.processors;

import java.util.Vector;

import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.ui.XFormsUIItemElement;
import oracle.xml.xforms.doc.ui.XFormsUISelectionElement;
import oracle.xml.xforms.exception.XFormsException;

public class ItemProcessor extends AbstractViewProcessor
{
   /** the singleton instance of this processor */
  private static ItemProcessor instance = new ItemProcessor();

  /** factory method for the singleton instance */
  public static ItemProcessor getInstance()
  {
    return instance;
  }

  /** private constructor to ensure that this class is a singleton */
  private ItemProcessor()
  {
  }

  /**
   * Processor method for Item. 
   */

  public void process(AbstractViewRenderingContext context, XFormsAbstractElement element) 
    throws XFormsException
  {
    if (context.isVisual()) return;
    XMLElement currentViewElement =context.getCurrentElement();
    //if the Item belongs to chooseController/select1 append a 'value' Attribute 
    //indicating the option's value and 'selected' Attribute indicating whether this is selected.
    Vector repeatStack=ViewUtil.getRepeatContextStackCopy(context);
    // The element must be an item element, or the cast throws ClassCastException.
    String value=((XFormsUIItemElement)element).getItemValue(repeatStack);
    ViewUtil.setExtraAttribute(context, currentViewElement,ViewConstants.VALUE, value);
    // set the selected attribute from the enclosing selection element
    XFormsUISelectionElement selection=(XFormsUISelectionElement)context.getProperty(ViewConstants.SELECT_ELEMENT);
    // Each query gets its own copy of the repeat stack, so it never sees a stack another call has
    // used.
    Vector toPass = ViewUtil.getRepeatContextStackCopy(context);
    boolean selected=selection.isSelected(element.getUniqueId(),toPass);
    // The selected attribute is always written, as either true or false, never omitted.
    if(selected)
  	  ViewUtil.setExtraAttribute(context, currentViewElement,
  	                             XFormsConstants.SELECTED,XFormsConstants.TRUE);
    else
      ViewUtil.setExtraAttribute(context, currentViewElement,
                                 XFormsConstants.SELECTED,XFormsConstants.FALSE);
  }
}
