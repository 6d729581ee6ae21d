/*
 * Visual base chain with the BodyProcessor singleton added, for the XHTML body element.
 */
package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.processors.BodyProcessor;

/**
 * Handles the XHTML <span>body</span> element.
 *
 */
public class VisualBodyProcessorChain extends VisualBaseProcessorChain
{
  public VisualBodyProcessorChain()
  {
    addViewProcessor(BodyProcessor.getInstance());
  }
}
