/*
 * Visual counterpart of the base chain: after the copy processor it appends only the namespace,
 * mobile scriplets and CSS processors, and the visual element chains extend it.
 */
package oracle.panama.xhtml.view.mp.chains;

import oracle.panama.xhtml.view.ViewProcessor;
import oracle.panama.xhtml.view.processors.CSSViewProcessor;
import oracle.panama.xhtml.view.processors.MobileScripletsProcessor;
import oracle.panama.xhtml.view.processors.NamespaceProcessor;

public class VisualMPBaseProcessorChain extends MPBaseCopyProcessorChain {
    
    public VisualMPBaseProcessorChain() {
        super();
        //must start with NamespaceProcessor
        ViewProcessor processors[] = {
                NamespaceProcessor.getInstance(),
                MobileScripletsProcessor.getInstance(),
                CSSViewProcessor.getInstance()
        };
        addViewProcessors(processors);

    }
}
