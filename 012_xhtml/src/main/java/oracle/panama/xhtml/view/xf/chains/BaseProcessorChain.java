/*
 * Extends the copy chain with seven more processors, appended one at a time after the copy
 * processor. The chain therefore holds eight processors in this order, and postrender runs them in
 * reverse.
 */
package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.processors.AbsHrefProcessor;
import oracle.panama.xhtml.view.processors.CSSViewProcessor;
import oracle.panama.xhtml.view.processors.IaswHrefProcessor;
import oracle.panama.xhtml.view.processors.MobileScripletsProcessor;
import oracle.panama.xhtml.view.processors.NamespaceProcessor;
import oracle.panama.xhtml.view.processors.UniqueIdProcessor;
import oracle.panama.xhtml.view.processors.XMLBaseProcessor;

/**
 * Base XForms processor chain superclass.
 */
public class BaseProcessorChain
     extends BaseCopyProcessorChain {

    public BaseProcessorChain() {
        //add all of the processors here
        super();
        // Each call appends to the end, so these lines set the prerender order.
        addViewProcessor(NamespaceProcessor.getInstance());
        addViewProcessor(XMLBaseProcessor.getInstance());
        addViewProcessor(AbsHrefProcessor.getInstance());
        addViewProcessor(MobileScripletsProcessor.getInstance());
        addViewProcessor(IaswHrefProcessor.getInstance());
        addViewProcessor(CSSViewProcessor.getInstance());
        addViewProcessor(UniqueIdProcessor.getInstance());
    }
}
