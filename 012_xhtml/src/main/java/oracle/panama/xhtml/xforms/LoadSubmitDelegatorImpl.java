package oracle.panama.xhtml.xforms;

import java.net.URL;

import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.doc.action.XFormsActionLoadElement;
import oracle.xml.xforms.doc.model.BinaryInstanceStorage;
import oracle.xml.xforms.doc.model.XFormsInstanceItemElement;
import oracle.xml.xforms.doc.model.XFormsSubmissionElement;
import oracle.xml.xforms.doc.ui.UIContext;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.exception.XFormsSubmitException;
import oracle.xml.xforms.processor.LoadSubmitDelegator;
import oracle.xml.xforms.processor.ResourceLoader;
import oracle.xml.xforms.processor.XFormsProcessor;
import oracle.xml.xforms.util.Util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The implementation of the delegator interface that exposes the capability for performing the following:
 * 
 * 1. Perform submit - The first demo implement this as a request-response (headless mode) POST with the instance
 *    only as the request.
 * 2. Perform a load - right now implemented using a URI open.
 *         
 * The following now has to be implemented differently from our server approach
 * 
 * 1. The submitted content must be returned into the current locations.  Since multiple 
 *    XFormsProcessor may exists under the same UI channel, and these processor maybe working
 *    predominantly as headless context?
 * 2. Perform a load is a navigation.  How do we manage this ?
 */
public class LoadSubmitDelegatorImpl implements LoadSubmitDelegator
{
  /**
   * The same runtime is handed to every loader and nested delegator created here, so they share
   * its base URL and request state.
   */
  private HostingRuntime runtime;
    
  /**
   * Construct a load submit delegator using a web runtime that provides the resource and a render context
   * to work on.
   * @param runtime
   */
  public LoadSubmitDelegatorImpl(HostingRuntime runtime)
  {
    this.runtime = runtime;
  }
  
  /* (non-Javadoc)
   * @see oracle.xml.xforms.processor.LoadSubmitDelegator#loadDocument(oracle.xml.xforms.processor.XFormsProcessor, oracle.xml.xforms.doc.action.XFormsActionLoadElement)
   */
  public void loadDocument(XFormsProcessor processor, XFormsActionLoadElement load) throws XFormsException
  {
    URL baseURL = runtime.getBaseURL();
    // The load URI is resolved against the runtime's current base URL.
    String uri = load.getUriWithBaseURL(baseURL);
    
    // An unresolvable URI ends the load quietly, with no request sent.
    if (uri == null)
    {
      // TODO: Report error.
      return;
    }
    
    // We are going to load the document content only
    runtime.setRequestURL(uri, XFormsConstants.METHOD_GET);
    // The request is a GET of the URI, fragment included. The response is read back through
    // getRespondedXFormsDocument.
    runtime.fetchContent();
    
    XFormsDocument respDoc = runtime.getRespondedXFormsDocument();
    // A response that is not an XForms document also ends the load quietly.
    if (respDoc == null)
    {
      // There is really no much we can do since this is a navigation operation
      // TODO: Report an the exception
      return;
    }
    
    

    // Create a new XFormsProcessor with the body document.  
    ResourceLoaderImpl loader = new ResourceLoaderImpl(runtime);
    // The new processor uses this same delegator, so loads and submits from the loaded document
    // come back here.
    XFormsProcessor newProcessor = new XFormsProcessor(this, loader, XFormsProcessor.errorCatalog);
    newProcessor.setXFormsDocument(respDoc);
    newProcessor.processInitialization();
    
    // See if there is a focus part
    int hashIndex = uri.indexOf('#');
    // A "#" as the last character is ignored. For "form.xml#f1", the target is "f1".
    if (hashIndex != -1 && hashIndex != uri.length() - 1)
    {
      // There is a part 
      String target = uri.substring(hashIndex+1);
      Element targetElement = respDoc.getElementById(target);
      // Focus is set only when the id names an XForms element that has a unique id.
      if (targetElement != null && (targetElement instanceof XFormsAbstractElement))
      {
        XFormsAbstractElement abstractTarget = (XFormsAbstractElement)targetElement;
        String uniqueId = abstractTarget.getUniqueId();
        if (uniqueId != null)
        {
          UIContext uiContext = respDoc.getUIProperties().getUIContext();
          uiContext.setFocus(uniqueId);
        }
      }
    }
    
    
    // Assign the XFormsDocument to the runtime
    String docid = runtime.assignXFormsDocument(respDoc);
    
    // Get the next sequence number from respDoc
    String docSeqNum = respDoc.getNextDocumentSeqNum();
    
    // Associate this with the runtime.  We do not remove the previous one...
    // if there are any
    runtime.setDocIdOfRenderableXformsDoc(docid, docSeqNum);
    
    // The document is assigned to the runtime only after initialization and focus are done.
    return;
  }

  /* (non-Javadoc)
   * @see oracle.xml.xforms.processor.LoadSubmitDelegator#submit(oracle.xml.xforms.processor.XFormsProcessor, oracle.xml.xforms.doc.model.XFormsSubmissionElement)
   */
  public void submit(XFormsProcessor processor, XFormsSubmissionElement submission) throws XFormsException
  {

    Node referencedNode = null;
    try
    {
      referencedNode = submission.getSubmitInstanceNode();
    }
    catch (XFormsException ex)
    {
      // Failures locating the submit node become submit exceptions, keeping only the message.
      throw new XFormsSubmitException(ex.getLocalizedMessage());
    }    
        
    // With no referenced node, validation is skipped and submission goes on.
    if (referencedNode != null)
    {
      boolean allValid = Util.revalidateInstanceItem(processor, referencedNode);
      if (!allValid)
      {
        // Any invalid item aborts before a request URL is set.
        throw new XFormsException("submit validation error");
      }
    }
        
    URL baseURL = runtime.getBaseURL();
    String action = submission.getActionWithBaseURL(baseURL);
    String method = submission.getAttribute(XFormsConstants.METHOD);

    // We are about to do a submission and a possible replace instance where we need to
    // open the loaded XML as regular instance data, so we remove the XF parameters
    // thus setting a circumstance where the content-fetcher will know we should return 
    // data.
    
    runtime.removeXFParameters();
    
    // The method attribute must match one of these constants exactly. Anything else throws below,
    // before any request is fetched.
    if (XFormsConstants.METHOD_GET.equals(method))
    {
      runtime.setRequestURL(action, XFormsConstants.METHOD_GET);
      
      // For Servlet, we just set the parameters
      String[][] parameters = submission.getParameterValuePairs(referencedNode);
      // Row 0 holds the names and row 1 the values, as parallel arrays of equal length.
      String[] names = parameters[0];
      String[] values = parameters[1];
      
      // Put these as request parameter
      for (int i = 0; i < names.length; i++)
      {
        runtime.addRequestParameter(names[i], values[i]);
      }
      
      // for URL
      submission.getSeparator();
          
    }
    else if (XFormsConstants.METHOD_POST.equals(method))
    {
      // POST the instance data
            
      String serialized = submission.getSubmitInstanceData(referencedNode);
      
      // The whole serialized instance travels as one parameter named INSTANCE_DATA_NAME.
      runtime.setRequestURL(action, XFormsConstants.METHOD_POST);
      runtime.addRequestParameter(XFormsConstants.INSTANCE_DATA_NAME, serialized);
    }
    else if (XFormsConstants.METHOD_URLENCODED_POST.equals(method))
    {
      // POST the instance data
            
      // This isn't the correct content type - we need to encode the parameters in the 
      //  body in an Content-Type of application/x-www-urlencoded.  It should be the parameters
      //  that would otherwise be appended to the action URL for a GET request.  The test here
      //  passes through the INSTANCE_DATA_NAME parameter but submit-02 fails.
      
      // Note that at present, the decoding end will need to pull the data from the P
      //  (page parameter).  This may or may not be what we want.  I am not happy about
      //  the impliciation of decoding with this method, and think that the parameters
      //  can come through differently, otherwise we are imposing a specific CC client
      //  implementation on the server based on specifying this method.
     
      String urlencoded = submission.getParameters(referencedNode);
      
      // Note that I'd prefer to prevent a clien tthat chooses urlencoded-post from
      // setting the INSTANCE_DATA_NAME P parameter?
      runtime.setRequestURL(action, XFormsConstants.METHOD_POST);
      // The urlencoded string travels under the same INSTANCE_DATA_NAME parameter as a plain POST.
      runtime.addRequestParameter(XFormsConstants.INSTANCE_DATA_NAME, urlencoded);
    }
    else if (XFormsConstants.METHOD_FORM_DATA_POST.equals(method))
    {
      // POST the instance data
      // Streamline the INSTANCE_DATA_NAME
            
      BinaryInstanceStorage[] binaryItems = submission.getSubmitBinarydata(referencedNode);
      String serialized = submission.getSubmitInstanceData(referencedNode);
      
      // The binary items are only swapped back after the URL and parameter are set.
      runtime.setRequestURL(action, XFormsConstants.METHOD_POST);
      runtime.addRequestParameter(XFormsConstants.INSTANCE_DATA_NAME, serialized);
      
      // Loop though binaryItems and swap their data.  This should be enough -- assuming,
      // of course, that the tree itself isn't going to be diddled with between calling
      // getSubmitBinaryData() and here

      for (int i = 0; i < binaryItems.length; i++)
      {
        BinaryInstanceStorage binaryItem = binaryItems[i];
        binaryItem.swapDataBack();
      }
    }
    else if (XFormsConstants.METHOD_PUT.equals(method))
    {
      // PUT the instance data
            
      String serialized = submission.getSubmitInstanceData(referencedNode);
      // Always check for non-null return values!!!.  Things are bad when
      // submitting a null document.
      runtime.setRequestURL(action, XFormsConstants.METHOD_PUT);
      runtime.addRequestParameter(XFormsConstants.INSTANCE_DATA_NAME, serialized);
    }
    else
    {
      // TODO: better error text, internationalization support
      throw new XFormsSubmitException("incorrect method attribute on submit");
    }
            
    
    // We are done with the request, and hence we flush the current request URL
    // TODO: Might not be the write place

    // Set up the flag to tell the source if the content returned will be just 
    // XFormsInstance data
    if (submission.isReplaceInstance())
      runtime.setExpectXFormsInstanceDataOnly(true);
    
    // This must come after setExpectXFormsInstanceDataOnly, so the fetch knows whether to return
    // instance data only.
    runtime.fetchContent();
    // With replace none, the requested document is rendered again and any response is ignored.
    if (submission.isReplaceNone())
    {

      // Use the current document in the runtime as the response
      XFormsDocument reqDoc = runtime.getRequestedXFormsDocument();
      runtime.setXHTMLResult(reqDoc.getDocumentElement());
      
      // TODO: Should the docSeqNum increment on replace=none?

      // Associate the docId with the runtime
      runtime.setDocIdOfRenderableXformsDoc(reqDoc.getDocumentId(), reqDoc.getNextDocumentSeqNum());
    }
    else
    {
      XFormsDocument respDoc = runtime.getRespondedXFormsDocument();
      // No XForms response means the current document is invalidated and nothing else is updated.
      if (respDoc == null)
      {
        // No need to do anything more.  However, we have to indicate to the 
        // client that the XForms document is no longer valid.  all actions
        // are under the hand of the client
        
        // The runtime may need to refresh the result.  Also need to reflect
        // that it has a new XForms document
        runtime.invalidateXFormsDocument(processor.getXFormsDocument());
        return;
      }
        
          

      // With replace all, the current document is invalidated and the response gets its own new
      // processor and delegator.
      if (submission.isReplaceAll())
      {
        // User wants to re-create the XFormsDocument and the XFormsProcessor for
        // the next rendition of the result. Here we use the Runtime to achieve that.
        
        runtime.invalidateXFormsDocument(processor.getXFormsDocument());

        // Create a new processor for the responded document
        LoadSubmitDelegator delegator = new LoadSubmitDelegatorImpl(runtime);
        ResourceLoader loader = new ResourceLoaderImpl(runtime);
        XFormsProcessor newProcessor = new XFormsProcessor(delegator, loader, XFormsProcessor.errorCatalog);
        newProcessor.setXFormsDocument(respDoc);
        newProcessor.processInitialization();
        
        // Assignment follows initialization, as in loadDocument.
        String docid = runtime.assignXFormsDocument(respDoc);
        
        // Get the next sequence number from respDoc
        String docSeqNum = respDoc.getNextDocumentSeqNum();
        
        // Associate the docId with the runtime
        runtime.setDocIdOfRenderableXformsDoc(docid, docSeqNum);
        
      }
      else if (submission.isReplaceInstance())
      {
        // Perform a replacement of instance on the desired location.
        // So at this moment, the intelligence lies in the Delegator implementation
        
        // Get the location of the instance data we is trying to rebuild
        
        // Where are we going to rebuild this location.
        XFormsDocument reqDoc = runtime.getRequestedXFormsDocument();


        // For replace instance, the referenced node must be an instance item element or null.
        XFormsInstanceItemElement instanceItem =  (XFormsInstanceItemElement)referencedNode;
        
        // TODO: Fix this boolean and double negative - confusing!
        // TODO - check the docs, but I think that the instanceItem is only
        //  null when there is no ref attribute on the submit element.  We should
        //  throw an exception for malformed XForms in this scenario.
        if (instanceItem != null)
        {
          reqDoc.replaceInstanceData(instanceItem, respDoc);
        }
        else
        {
          // A null item leaves the instance unchanged, but the document is still rendered again
          // below.
          runtime.logWarning("Instance data not replaced because the submission element does not have ref attribute.");
        }
        
        // The result is always the requested document, whether or not its instance was replaced.
        runtime.setXHTMLResult(reqDoc.getDocumentElement());
        
        // TODO: The seq# was incremented by invalidateXFormsDocument 
        //  above?
        runtime.setDocIdOfRenderableXformsDoc(reqDoc.getDocumentId(), reqDoc.getNextDocumentSeqNum());
        
      }
    }
  }
}
