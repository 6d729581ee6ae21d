/*
 * Base MP chain plus the XHTML form processor, appended last so it prerenders last.
 */
package oracle.panama.xhtml.view.mp.chains;

import oracle.panama.xhtml.view.processors.XHTMLFormProcessor;

public class FormProcessorChain extends MPBaseProcessorChain {

    public FormProcessorChain() {
        addViewProcessor(XHTMLFormProcessor.getInstance());
    }
}
