/*
 * Wraps the inherited rendering of xforms:repeat in a repeat scope. It makes sure the context
 * holds a repeat context stack, marks the current target element with start and end extra
 * attributes, pushes position 0, runs the base rendering and then pops that entry.
 */
package oracle.panama.xhtml.view.xf.chains;

import java.util.Stack;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.RenderableNode;
import oracle.xml.xforms.view.XFormsRenderingContext;

/**
 * Handles the xforms:repeat <span>element</span>.
 *
 */
public class VisualRepeatProcessorChain extends VisualBaseProcessorChain
{
  protected void renderContent(XFormsRenderingContext context,
                               RenderableNode node) throws XFormsException
  {
    // The stack is kept as a context property, so nested repeats share one stack; the first repeat
    // to render creates it.
    Stack repeatContextStack = (Stack)context.getProperty(ViewConstants.REPEAT_CONTEXT_STACK);
    if (repeatContextStack == null)
    {
      repeatContextStack = new Stack();
      context.setProperty(ViewConstants.REPEAT_CONTEXT_STACK, repeatContextStack);
    }
    
    // Marks the repeat range and pushes the current position of the repeat on the stack.
    AbstractViewRenderingContext viewContext = (AbstractViewRenderingContext)context;
    XMLElement currentElement = viewContext.getCurrentElement();
    ViewUtil.setExtraAttribute(viewContext, currentElement, "start", String.valueOf(1));
    ViewUtil.setExtraAttribute(viewContext, currentElement, "end", String.valueOf(0));    
    // While the base rendering runs, this entry is the top of the stack, so lookups see the
    // innermost repeat's position.
    repeatContextStack.push(new Integer(0));
    super.renderContent(context, node);
    repeatContextStack.pop();    
  }
}
