/*
 * Base chain with the object processor appended, so it prerenders last and postrenders first.
 */
package oracle.panama.xhtml.view.xfxc.chains;

import oracle.panama.xhtml.view.processors.ObjectProcessor;

public class ObjectProcessorChain extends XFXCBaseProcessorChain 
{

  public ObjectProcessorChain()
  {
  	addViewProcessor(ObjectProcessor.getInstance());
  }
}
