/*
 * Appends the item processor after the base processors, and child elements must also pass the
 * no-value criterion to be rendered.
 */
package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.criteria.NoValueRenderCriterion;
import oracle.panama.xhtml.view.processors.ItemProcessor;

/**
 * ItemProcessorChain
 */
public class ItemProcessorChain
  extends BaseProcessorChain {

    public ItemProcessorChain() {
        super();
        addViewProcessor(ItemProcessor.getInstance());
        addRenderCriterion(NoValueRenderCriterion.getInstance());
    }

}
