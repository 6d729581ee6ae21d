/*
 * Base MP chain plus the PatParams processor, appended last so it prerenders last.
 */
package oracle.panama.xhtml.view.mp.chains;

import oracle.panama.xhtml.view.processors.PatParamsProcessor;

public class HeadProcessorChain extends MPBaseProcessorChain {

    public HeadProcessorChain() {
        addViewProcessor(PatParamsProcessor.getInstance());
    }
}
