package oracle.panama.xhtml.xforms;

import java.util.Vector;

import oracle.panama.xhtml.XFormsParameter;
import oracle.panama.xhtml.view.XFormsEventsBroker;
import oracle.xml.xforms.XFormsError;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.processor.LoadSubmitDelegator;
import oracle.xml.xforms.processor.ResourceLoader;
import oracle.xml.xforms.processor.XFormsProcessor;
import oracle.xml.xforms.util.MessageCatalogInt;

/**
 * XForms request broker processes a client request. It executes
 * requested events, invokes submission requests and produces
 * a response in XHTML.
 *
 */
public class XFormsRequestBroker
{
    /**
     * Hosting runtime instance
     */
    private HostingRuntime  runtime;

    /**
     * Message catalog for XForms errors
     */

    private MessageCatalogInt errorCatalog;

    /**
     * Constructor
     *
     * @param runtime Hosting runtime
     * @param catalog Message catalog for XForms errors
     */
    public XFormsRequestBroker(HostingRuntime runtime,
                               MessageCatalogInt catalog)
    {
        this.runtime = runtime;
        this.errorCatalog = catalog;
    }

    /**
     * Processes the request and produces the response
     *
     * @exception XFormsException Exception in processing the request
     */
    public void invoke()
        throws XFormsException
    {
        // Get the current model document
        XFormsDocument  requestedXForms = runtime.getRequestedXFormsDocument();

        // Create Submit delegator
        LoadSubmitDelegator  _ld = new LoadSubmitDelegatorImpl(runtime);

        // Resource Loader
        ResourceLoader _rl = new ResourceLoaderImpl(runtime);

        // Reset UI context
        requestedXForms.getUIProperties().resetUIContext();

        // Create new XFormsProcessor with our delegator
        XFormsProcessor processor =
            new XFormsProcessor(_ld, _rl, errorCatalog);

        // Set current document
        processor.setXFormsDocument(requestedXForms);

        // Get reference to error collector
        XFormsError  error = requestedXForms.getXFormsError();

        // clear out all the previous errors messages
        error.reset();

        String xformsErrorMessages = null;
        // -1 marks that the catch block has not looked at the error collector, so the finally
        // block checks it only when no exception occurred and messages are never logged twice.
        int numXFormsErr = -1;
        try
        {
            // Dispatch events
            dispatchEvents(processor);
        }
        catch (XFormsException ex)
        {
            // The count is kept in numXFormsErr even when it is zero, which tells the finally
            // block that this path already handled the collector.
            if ((numXFormsErr = error.getNumberOfErrors()) > 0)
            {
                xformsErrorMessages = error.flushErrorMessages();
                runtime.logWarning(xformsErrorMessages);
                error.reset();
            }
            runtime.logError(ex);
            throw ex;
        }
        finally
        {
            // Do we have any errors?
            if (numXFormsErr == -1)
                if ((numXFormsErr = error.getNumberOfErrors()) > 0)
                {
                    xformsErrorMessages = error.flushErrorMessages();
                    runtime.logWarning(xformsErrorMessages);
                    error.reset();
                }
        }


        // Reached only when dispatch did not throw, because the catch block rethrows.
        runtime.documentUpdated(requestedXForms);

        // Did we get a submission result?
        if (runtime.isAnyResultPresent())
            return;

        // There was no submission, so we need to supply an XHTML
        // based response. Check if there is already some data
        // available.
        if (runtime.getXHTMLResult() == null)
        {
            // We don't have a response yet, so generate one.
            XFormsDocument  responseXForms = processor.getXFormsDocument();
            // A new XHTML response is built only when there is neither a submission result nor an
            // existing XHTML result.
            runtime.setXHTMLResult(responseXForms.getDocumentElement());
            runtime.setHasNewXFormsDocument(false);

            String docid = responseXForms.getDocumentId();
            String docSeqNum = responseXForms.getNextDocumentSeqNum();
            runtime.setDocIdOfRenderableXformsDoc(docid, docSeqNum);
        }
    }

    /**
     * Dispatch all the events to the appropriate XForms controls.
     *
     * @param processor Processor instance
     *
     * @exception XFormsException Exception in dispatching the events
     */
    public void dispatchEvents(XFormsProcessor processor)
        throws XFormsException
    {

        // check to see if we have any XF_sc* parameters
        // if so then we are probably in interactive mode so
        // call dispatchSCEvents API else we are probably in basic
        // mode so call dispatchEvents API

        // get the request parameters
        XFormsParameter[]  xformsParams = runtime.getXFormsParameters();

        // Fixed slots by name: 0=XF_sci, 1=XF_sct, 2=XF_sce, 3=XF_scc, 4=XF_scm. A name absent
        // from the request leaves its slot null, and a repeated name keeps its last value.
        String[] ScParams = new String[5];
        // Only XF_sci selects smart-client dispatch; the other XF_sc* names alone still lead to
        // basic dispatch.
        boolean isSmartClient = false;
        for (int i = 0; i<xformsParams.length; i++)
        {
            // Assumes every parameter from the runtime is an RtXFormsParameter; any other type
            // throws ClassCastException.
            RtXFormsParameter param = (RtXFormsParameter) xformsParams[i];
            if (param.paramName.equalsIgnoreCase("XF_sci"))
            {
                ScParams[0] = param.paramValue;
                isSmartClient = true;
            }
            else if (param.paramName.equalsIgnoreCase("XF_sct"))
                ScParams[1] = param.paramValue;
            else if (param.paramName.equalsIgnoreCase("XF_sce"))
                ScParams[2] = param.paramValue;
            else if (param.paramName.equalsIgnoreCase("XF_scc"))
                ScParams[3] = param.paramValue;
            else if (param.paramName.equalsIgnoreCase("XF_scm"))
                ScParams[4] = param.paramValue;
        }

        XFormsEventsBroker  broker = XFormsEventsBroker.getInstance();

        if (isSmartClient)
        {
            broker.dispatchSCEvents(processor, ScParams);
        }
        else
        {
            // check to see if the sequence number in the
            // request matches the expected request sequence number
            // of the requested document...if they do not match
            // then the events are dispatched as a refresh only.
            String reqSeqNum = runtime.getRequestSeqNum();
            String expSeqNum =
                processor.getXFormsDocument().getExpectedRequestSeqNum();
            // A sequence number differing from the expected one, such as a resubmitted older page,
            // only refreshes the display instead of applying the events.
            boolean refreshOnly = (!reqSeqNum.equals(expSeqNum))? true:false;
            Vector mismatchedTargets =
                broker.dispatchEvents(processor, xformsParams, true, refreshOnly);
            // The targets reported by the events broker are handed to the runtime with the
            // response.
            runtime.setTypeMismatchedTargets(mismatchedTargets);
        }
    }
}
