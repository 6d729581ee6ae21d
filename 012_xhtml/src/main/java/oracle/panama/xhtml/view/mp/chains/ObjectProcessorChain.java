/*
 * Base MP chain plus the object processor, appended last so it prerenders last.
 */
package oracle.panama.xhtml.view.mp.chains;

import oracle.panama.xhtml.view.processors.ObjectProcessor;

public class ObjectProcessorChain extends MPBaseProcessorChain {

    public ObjectProcessorChain() {
        addViewProcessor(ObjectProcessor.getInstance());
    }
}
