/*
 * Visual chain for xforms:select and xforms:select1 that adds displayed message and select
 * properties processors, then the no-action render criterion.
 */
package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.ViewProcessor;
import oracle.panama.xhtml.view.criteria.NoActionRenderCriterion;
import oracle.panama.xhtml.view.processors.DisplayedMessageProcessor;
import oracle.panama.xhtml.view.processors.SelectPropertiesProcessor;

/**
 * Handles XForms select <span>xforms:select</span> and <span>xforms:select1</span>
 * elements.
 *
 */
public class VisualSelectProcessorChain extends VisualBaseProcessorChain
{
  public VisualSelectProcessorChain()
  {
    // The displayed message processor comes first in the array passed to addViewProcessors.
    ViewProcessor[] processors =
    {
      DisplayedMessageProcessor.getInstance(),
      SelectPropertiesProcessor.getInstance()
    };
    addViewProcessors(processors);
    addRenderCriterion(NoActionRenderCriterion.getInstance());
  }
}
