/*
 * Appends the model item properties, nav index, displayed message and select properties processors
 * after the base processors, in that order. It also requires child elements to pass the no-action
 * criterion as well as the media query one.
 */
package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.ViewProcessor;
import oracle.panama.xhtml.view.criteria.NoActionRenderCriterion;
import oracle.panama.xhtml.view.processors.DisplayedMessageProcessor;
import oracle.panama.xhtml.view.processors.ModelItemPropertiesProcessor;
import oracle.panama.xhtml.view.processors.NavIndexProcessor;
import oracle.panama.xhtml.view.processors.SelectPropertiesProcessor;

/**
 * Select and select1 processor chain.
 */
public class SelectProcessorChain
  extends BaseProcessorChain {

    public SelectProcessorChain() {
        super();
        // A local array of the new processors; addViewProcessors appends copies of these
        // references to the inherited chain.
        ViewProcessor[] processors = new ViewProcessor[] {
           ModelItemPropertiesProcessor.getInstance(),
           NavIndexProcessor.getInstance(),
           DisplayedMessageProcessor.getInstance(),
           SelectPropertiesProcessor.getInstance()
        };
        addViewProcessors(processors);
        addRenderCriterion(NoActionRenderCriterion.getInstance());
    }
}
