package oracle.panama.xhtml.view.xad.chains;

import oracle.panama.xhtml.view.processors.MidTierParametersProcessor;

/**
 * A sub set of ProcessorChain. See {@link oracle.panama.xhtml.view.processors} for details about
 * how to add customized process actions.
 */
public class ApplicationProcessorChain extends XADBaseProcessorChain
{
    /**
     * super() has already installed the three default processors, so this one runs fourth in
     * prerender and first in postrender.
     */
    public ApplicationProcessorChain()
    {

        /* get the mid-tier parameters */
        addViewProcessor(MidTierParametersProcessor.getInstance());

    }

}
