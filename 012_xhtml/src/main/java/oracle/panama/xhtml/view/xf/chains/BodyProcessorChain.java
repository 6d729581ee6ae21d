/*
 * Appends the body processor after the eight base processors, so it runs last in prerender and
 * first in postrender.
 */
package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.processors.BodyProcessor;

/**
 * Body processor chain.
 */
public class BodyProcessorChain
    extends BaseProcessorChain {

    public BodyProcessorChain() {
        super();
        addViewProcessor(BodyProcessor.getInstance());
    }
}
