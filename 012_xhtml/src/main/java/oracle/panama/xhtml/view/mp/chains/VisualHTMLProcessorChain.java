/*
 * Visual base chain plus the HTML processor, appended last so it prerenders last.
 */
package oracle.panama.xhtml.view.mp.chains;

import oracle.panama.xhtml.view.processors.HTMLProcessor;

public class VisualHTMLProcessorChain extends VisualMPBaseProcessorChain {

  
    public VisualHTMLProcessorChain() {
        addViewProcessor(HTMLProcessor.getInstance());
    }
}
