/*
 * Appends the UI collection properties processor after the base processors. Child elements must
 * also pass the no-action criterion before they are rendered.
 */
package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.criteria.NoActionRenderCriterion;
import oracle.panama.xhtml.view.processors.UICollectionPropertiesProcessor;

/**
 * GroupProcessorChain
 */
public class GroupProcessorChain
    extends BaseProcessorChain {

    public GroupProcessorChain() {
        super();
        addViewProcessor(UICollectionPropertiesProcessor.getInstance());
        addRenderCriterion(NoActionRenderCriterion.getInstance());
    }
}
