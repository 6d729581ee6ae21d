/*
 * Visual chain for grouping elements; its only addition to the inherited setup is the no-action
 * render criterion.
 */
package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.criteria.NoActionRenderCriterion;

/**
 * Handles XForms grouping elements.
 *
 */
public class VisualGroupProcessorChain extends VisualBaseProcessorChain
{
  public VisualGroupProcessorChain()
  {
    addRenderCriterion(NoActionRenderCriterion.getInstance());
  }
}
