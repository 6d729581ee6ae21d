/*
 * Visual chain for uploads that adds the displayed message processor and the UI children render
 * criterion to the inherited setup.
 */
package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.criteria.UIChildrenRenderCriterion;
import oracle.panama.xhtml.view.processors.DisplayedMessageProcessor;

public class VisualUploadProcessorChain extends VisualBaseProcessorChain
{
  public VisualUploadProcessorChain()
  {
    addViewProcessor(DisplayedMessageProcessor.getInstance());
    addRenderCriterion(UIChildrenRenderCriterion.getInstance());
  }
}
