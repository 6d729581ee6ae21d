package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.processors.ObjectProcessor;

/**
 * Object processor chain.
 */
public class ObjectProcessorChain
  extends BaseProcessorChain {

    public ObjectProcessorChain() {
        super();
        // ObjectProcessor prerenders after all base processors and postprocesses first.
        addViewProcessor(ObjectProcessor.getInstance());
    }

}
