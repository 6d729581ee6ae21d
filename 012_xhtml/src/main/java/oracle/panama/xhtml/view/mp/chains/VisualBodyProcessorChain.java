/*
 * Visual base chain plus the body processor, appended last so it prerenders last.
 */
package oracle.panama.xhtml.view.mp.chains;

import oracle.panama.xhtml.view.processors.BodyProcessor;

public class VisualBodyProcessorChain extends VisualMPBaseProcessorChain {
  
    public VisualBodyProcessorChain() {
        addViewProcessor(BodyProcessor.getInstance());
    }
}
