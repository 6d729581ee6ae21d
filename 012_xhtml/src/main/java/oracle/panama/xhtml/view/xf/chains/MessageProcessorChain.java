package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.criteria.UIChildrenRenderCriterion;

/**
 * Message processor chain.
 */
public class MessageProcessorChain
  extends BaseProcessorChain {

    public MessageProcessorChain() {
        super();
        // Child elements must also pass UIChildrenRenderCriterion.
        addRenderCriterion(UIChildrenRenderCriterion.getInstance());
    }
}
