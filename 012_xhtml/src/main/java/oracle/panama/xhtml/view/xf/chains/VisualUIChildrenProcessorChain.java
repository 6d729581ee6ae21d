/*
 * Visual base chain with only the UI children render criterion added, and no extra processors.
 */
package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.criteria.UIChildrenRenderCriterion;

public class VisualUIChildrenProcessorChain extends VisualBaseProcessorChain
{
  public VisualUIChildrenProcessorChain()
  {
    addRenderCriterion(UIChildrenRenderCriterion.getInstance());
  }
}
