/*
 * Group chain that also passes the UIObjectProcessor singleton to addViewProcessor.
 */
package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.processors.UIObjectProcessor;

public class UIObjectProcessorChain extends GroupProcessorChain
{
  public UIObjectProcessorChain()
  {
    addViewProcessor(UIObjectProcessor.getInstance());
  }
}
