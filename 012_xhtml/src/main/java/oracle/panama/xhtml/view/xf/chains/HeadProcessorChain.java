/*
 * Appends the central message processor and then the pat params processor after the base
 * processors. Every child element must also pass a no-XForms criterion as well as the media query
 * criterion before it is rendered.
 */
package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.criteria.NoXFormsRenderCriterion;
import oracle.panama.xhtml.view.processors.CentralMessageProcessor;
import oracle.panama.xhtml.view.processors.PatParamsProcessor;

/**
 * Head processor chain.
 */
public class HeadProcessorChain
     extends BaseProcessorChain {

    public HeadProcessorChain() {
        super();
        addViewProcessor(CentralMessageProcessor.getInstance());
        addViewProcessor(PatParamsProcessor.getInstance());
        addRenderCriterion(NoXFormsRenderCriterion.getInstance());
    }
}
