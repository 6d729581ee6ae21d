/*
 * Visual chain for XForms form controls that adds value and displayed message processors after
 * those set by the superclass constructor, then the no-action render criterion.
 */
package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.ViewProcessor;
import oracle.panama.xhtml.view.criteria.NoActionRenderCriterion;
import oracle.panama.xhtml.view.processors.DisplayedMessageProcessor;
import oracle.panama.xhtml.view.processors.ValueProcessor;

/**
 * Handles XForms form controls.
 *
 */
public class VisualFormControlProcessorChain extends VisualBaseProcessorChain
{
  public VisualFormControlProcessorChain()
  {
    ViewProcessor[] processors =
    {
      ValueProcessor.getInstance(),
      DisplayedMessageProcessor.getInstance()
    };
    addViewProcessors(processors);
    addRenderCriterion(NoActionRenderCriterion.getInstance());
  }
}
