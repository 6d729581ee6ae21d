package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.ViewProcessor;
import oracle.panama.xhtml.view.processors.CSSViewProcessor;
import oracle.panama.xhtml.view.processors.MobileScripletsProcessor;
import oracle.panama.xhtml.view.processors.NamespaceProcessor;

/**
 * Base chain for rendering visual output, with the namespace,
 * mobile scriplets and CSS processors.
 *
 */
public class VisualBaseProcessorChain extends BaseCopyProcessorChain
{
  public VisualBaseProcessorChain()
  {
    // Array order is registration order: namespace, then scriplets, then CSS. Subclass processors
    // are added after these three.
    ViewProcessor[] processors =
    {
      NamespaceProcessor.getInstance(),
      MobileScripletsProcessor.getInstance(),
      CSSViewProcessor.getInstance()
    };
    addViewProcessors(processors);
  }
}
