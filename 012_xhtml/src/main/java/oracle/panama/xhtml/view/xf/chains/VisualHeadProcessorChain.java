/*
 * Visual chain for the XHTML head element that adds the PatParamsProcessor singleton and the
 * no-XForms render criterion to the inherited setup.
 */
package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.criteria.NoXFormsRenderCriterion;
import oracle.panama.xhtml.view.processors.PatParamsProcessor;

/**
 * Handles the XHTML <span>head</span> element.
 *
 */
public class VisualHeadProcessorChain extends VisualBaseProcessorChain
{
  public VisualHeadProcessorChain()
  {
    addViewProcessor(PatParamsProcessor.getInstance());
    addRenderCriterion(NoXFormsRenderCriterion.getInstance());
  }
}
