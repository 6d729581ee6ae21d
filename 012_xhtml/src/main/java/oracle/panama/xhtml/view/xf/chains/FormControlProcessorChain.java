/*
 * Appends the value, model item properties, nav index and displayed message processors after the
 * base processors, in that order. It also makes child elements pass a no-action criterion in
 * addition to the media query one.
 */
package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.ViewProcessor;
import oracle.panama.xhtml.view.criteria.NoActionRenderCriterion;
import oracle.panama.xhtml.view.processors.DisplayedMessageProcessor;
import oracle.panama.xhtml.view.processors.ModelItemPropertiesProcessor;
import oracle.panama.xhtml.view.processors.NavIndexProcessor;
import oracle.panama.xhtml.view.processors.ValueProcessor;

/**
 * Form control processor chain.
 */
public class FormControlProcessorChain
  extends BaseProcessorChain {

    public FormControlProcessorChain() {
        super();
        // This local array only carries the new processors; addViewProcessors copies them onto the
        // end of the inherited field.
        ViewProcessor[] processors = new ViewProcessor[] {
           ValueProcessor.getInstance(),
           ModelItemPropertiesProcessor.getInstance(),
           NavIndexProcessor.getInstance(),
           DisplayedMessageProcessor.getInstance()
        };
        addViewProcessors(processors);
        addRenderCriterion(NoActionRenderCriterion.getInstance());
    }
}
