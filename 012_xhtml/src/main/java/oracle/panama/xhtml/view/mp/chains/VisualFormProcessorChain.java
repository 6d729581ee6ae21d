/*
 * Visual base chain plus the visual XHTML form processor, appended last so it prerenders last.
 */
package oracle.panama.xhtml.view.mp.chains;

import oracle.panama.xhtml.view.processors.VisualXHTMLFormProcessor;

public class VisualFormProcessorChain extends VisualMPBaseProcessorChain {

    public VisualFormProcessorChain() {
        addViewProcessor(VisualXHTMLFormProcessor.getInstance());
    }
}
