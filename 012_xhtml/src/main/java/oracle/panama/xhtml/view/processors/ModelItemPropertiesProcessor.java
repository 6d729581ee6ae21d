package oracle.panama.xhtml.view.processors;

import java.util.Vector;

import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.ui.XFormsUIFormControlElement;
import oracle.xml.xforms.exception.XFormsException;

/**
 * This processor is plugged in to annotate the view with the ModelItemProperties
 * required, relevant, readOnly etc.
 * 
 */
public class ModelItemPropertiesProcessor extends AbstractViewProcessor
{
  /** the singleton instance of this processor */
  private static ModelItemPropertiesProcessor instance = new ModelItemPropertiesProcessor();

  /** factory method for the singleton instance */
  public static ModelItemPropertiesProcessor getInstance()
  {
    return instance;
  }

  /** private constructor to ensure that this class is a singleton */
  private ModelItemPropertiesProcessor()
  {
  }

  /**
   * Processor method for adding a Model Item Properties.
   */

  public void process(AbstractViewRenderingContext context, XFormsAbstractElement element)
    throws XFormsException
  {
    // Model item properties are annotated only in the non-visual pass.
    if (context.isVisual()) return;
    XMLElement currentViewElement = context.getCurrentElement();
    // Only form controls may be routed here; any other element throws ClassCastException.
    XFormsUIFormControlElement renderableNode = (XFormsUIFormControlElement)element;
    // process the required Model Item Property
    Vector repeatStack = ViewUtil.getRepeatContextStackCopy(context);
    // Each property is queried with a fresh copy of the repeat stack, so no query sees a stack
    // used by an earlier one. All four attributes, required, readonly, valid and relevant, are
    // always written as explicit true or false, so the view never has to assume a default.
    if(renderableNode.isRequired(repeatStack))
      ViewUtil.setExtraAttribute(context, currentViewElement,
                                 ViewConstants.REQUIRED, XFormsConstants.TRUE);
    else
      ViewUtil.setExtraAttribute(context, currentViewElement,
                                 ViewConstants.REQUIRED, XFormsConstants.FALSE);
    // process the readonly Model Item Property
    repeatStack = ViewUtil.getRepeatContextStackCopy(context);
    if(renderableNode.isReadOnly(repeatStack))
      ViewUtil.setExtraAttribute(context, currentViewElement,
                                 ViewConstants.READONLY, XFormsConstants.TRUE);
    else
      ViewUtil.setExtraAttribute(context, currentViewElement,
                                 ViewConstants.READONLY, XFormsConstants.FALSE);
    // process the valid Model Item Property
    repeatStack = ViewUtil.getRepeatContextStackCopy(context);
    if(renderableNode.isValid(repeatStack))
      ViewUtil.setExtraAttribute(context, currentViewElement,
                                 ViewConstants.VALID, XFormsConstants.TRUE);
    else
      ViewUtil.setExtraAttribute(context, currentViewElement,
                                 ViewConstants.VALID, XFormsConstants.FALSE);
    // process the relevant Model Item Property
    repeatStack = ViewUtil.getRepeatContextStackCopy(context);
    if(renderableNode.isRelevant(repeatStack))
      ViewUtil.setExtraAttribute(context, currentViewElement,
                                 ViewConstants.RELEVANT, XFormsConstants.TRUE);
    else
      ViewUtil.setExtraAttribute(context, currentViewElement,
                                 ViewConstants.RELEVANT, XFormsConstants.FALSE);
    
  }
}
