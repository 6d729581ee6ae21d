/*
 * Non-visual chain for xf:upload that adds model item properties, navigation index and displayed
 * message processors, then the UI children render criterion.
 */
package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.ViewProcessor;
import oracle.panama.xhtml.view.criteria.UIChildrenRenderCriterion;
import oracle.panama.xhtml.view.processors.DisplayedMessageProcessor;
import oracle.panama.xhtml.view.processors.ModelItemPropertiesProcessor;
import oracle.panama.xhtml.view.processors.NavIndexProcessor;

/**
 * Handles the xf:upload <span>element</span>.
 *
 */
public class UploadProcessorChain extends BaseProcessorChain
{
  public UploadProcessorChain()
  {
    // The processors are handed to addViewProcessors in this array order.
    ViewProcessor[] processors =
    {
      ModelItemPropertiesProcessor.getInstance(),
      NavIndexProcessor.getInstance(),
      DisplayedMessageProcessor.getInstance()
    };
    addViewProcessors(processors);
    addRenderCriterion(UIChildrenRenderCriterion.getInstance());
  }
}
