/*
 * Extends the copy chain with namespace, XML base, absolute href, mobile scriplets, Iasw href and
 * CSS processors, appended in that order; the non-visual element chains here build on it.
 */
package oracle.panama.xhtml.view.mp.chains;

import oracle.panama.xhtml.view.ViewProcessor;
import oracle.panama.xhtml.view.processors.AbsHrefProcessor;
import oracle.panama.xhtml.view.processors.CSSViewProcessor;
import oracle.panama.xhtml.view.processors.IaswHrefProcessor;
import oracle.panama.xhtml.view.processors.MobileScripletsProcessor;
import oracle.panama.xhtml.view.processors.NamespaceProcessor;
import oracle.panama.xhtml.view.processors.XMLBaseProcessor;

public class MPBaseProcessorChain extends MPBaseCopyProcessorChain {
    
    public MPBaseProcessorChain() {
        super();
        //must start with NamespaceProcessor
        ViewProcessor processors[] = {
                NamespaceProcessor.getInstance(),
                XMLBaseProcessor.getInstance(), AbsHrefProcessor.getInstance(),
                MobileScripletsProcessor.getInstance(),
                IaswHrefProcessor.getInstance(), CSSViewProcessor.getInstance()
        };
        // Because super() already placed the copy processor, these land at indexes 1 to 6.
        addViewProcessors(processors);

    }
}
