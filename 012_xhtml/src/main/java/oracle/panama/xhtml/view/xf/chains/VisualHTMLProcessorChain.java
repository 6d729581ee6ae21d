/*
 * Visual base chain with the HTMLProcessor singleton added, for the XHTML html element.
 */
package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.processors.HTMLProcessor;

/**
 * Handles the XHTML <span>html</span> element.
 *
 */
public class VisualHTMLProcessorChain extends VisualBaseProcessorChain
{
  public VisualHTMLProcessorChain()
  {
    addViewProcessor(HTMLProcessor.getInstance());
  }
}
