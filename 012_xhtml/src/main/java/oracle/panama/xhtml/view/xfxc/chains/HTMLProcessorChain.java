/*
 * Base chain with the mid-tier parameters processor appended, so it prerenders last and
 * postrenders first.
 */
package oracle.panama.xhtml.view.xfxc.chains;

import oracle.panama.xhtml.view.processors.MidTierParametersProcessor;

public class HTMLProcessorChain extends XFXCBaseProcessorChain 
{

  public HTMLProcessorChain()
  {
  	addViewProcessor(MidTierParametersProcessor.getInstance());
  }
}
