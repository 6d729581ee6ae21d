/*
 * Keeps a stack of the selection controls being rendered in a context property, so SELECT_ELEMENT
 * always names the innermost one. init must run first in each rendering, since process and
 * postProcess read the stack it stores.
 */
package oracle.panama.xhtml.view.processors;

import java.util.Stack;

import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.ui.XFormsUISelectionElement;
import oracle.xml.xforms.exception.XFormsException;

/**
 * While a select or select1 is rendered, the context holds it as the select element its items ask
 * whether they are selected; afterwards the enclosing one (if any) is restored.
 */
public class SelectPropertiesProcessor extends AbstractViewProcessor {

  /**
   * The stack lives in the context under this key, so the shared instance itself holds no
   * per-rendering state.
   */
  private static final String KEY = "SelectPropertiesProcessor.stack";
  private static SelectPropertiesProcessor instance = new SelectPropertiesProcessor();

  private SelectPropertiesProcessor() {
  }

  public static SelectPropertiesProcessor getInstance() {
    return instance;
  }

  public void init(AbstractViewRenderingContext context) throws XFormsException {
    // A new stack for each rendering keeps entries of an earlier one out.
    context.setProperty(KEY, new Stack());
  }

  public void process(AbstractViewRenderingContext context, XFormsAbstractElement element)
    throws XFormsException {
    if (element instanceof XFormsUISelectionElement) {
      Stack stack = (Stack)context.getProperty(KEY);
      stack.push(element);
      context.setProperty(ViewConstants.SELECT_ELEMENT, element);
    }
  }

  public void postProcess(AbstractViewRenderingContext context, XFormsAbstractElement element)
    throws XFormsException {
    if (element instanceof XFormsUISelectionElement) {
      Stack stack = (Stack)context.getProperty(KEY);
      stack.pop();
      // Example: select A containing select1 B; after B the stack holds A, so the property returns
      // to A; after A it is empty and becomes null.
      context.setProperty(ViewConstants.SELECT_ELEMENT, stack.isEmpty() ? null : stack.peek());
    }
  }
}
