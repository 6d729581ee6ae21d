/*
 * Appends the HTML processor after the eight base processors, so it runs last in prerender.
 */
package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.processors.HTMLProcessor;

/**
 * HTML processor chain.
 */
public class HTMLProcessorChain
     extends BaseProcessorChain {

    public HTMLProcessorChain() {
        super();
        addViewProcessor(HTMLProcessor.getInstance());
    }
}
