package oracle.panama.xhtml.xforms;

import java.net.URL;
import java.util.Vector;

import oracle.panama.xhtml.XFormsParameter;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.Element;

/**
 *  Repsenet a hosting runtime for the xforms servlet.  A hosting runtime will have multiple
 * requests-response pairs, and this interface may not be useful in the single request-response
 * hosting environment.
 * 
 * Implementation of this interface should expect system-to-system data exchange, and therefore
 * no UI output should be generated.
 */
public interface HostingRuntime
{

  /**
   * Return the base URL associated with this runtime.  This is actually a dynamic attribute
   * depending on whether there are any document model loaded and their usage.
   */ 
  public URL getBaseURL(); 
   
  /**
   * Sets the base URL associated with this runtime.  This may change in its meaning if there
   * are multiple document models loaded.
   * @param baseURL
   */
  public void setBaseURL(URL baseURL);
  
  /**
   * Sets the URL of the next content request.  The method is assumed to be HTTP GET|POST|PUT ?
   * @param nextURLS
   * @param method Enumerated values GET|POST|PUT to be specified using XFormsConstants.
   */
  public void setRequestURL(String nextURLS, String method);
  
  /**
   * Adds a parameter to the request URL set by setRequestURL.
   * Parameters are used differently depending on the request method
   */
  public void addRequestParameter(String name, String value);
    
  /**
   * Fetch the content specified by the nextURLS.
   * Most of the time this should be corresponding to an XForms document.
   */
  public void fetchContent() throws XFormsException;

  /**
   * Return the responded content as the XFormsDocument.  It is still kept under the runtime.
   * If the content is not an XFormsDocument, return null.
   * Only the runtime have the reference to the object so far.  The client will not be able to pick
   * it up, and in some way operate on the document.  The client would have to goes through the
   * runtime again.  Therefore, the client should always treat this just as a hint.
   * Only when the assignXFormsDocument method is called the object will have any explicit 
   * reference in some other location.
   */
  public XFormsDocument getRespondedXFormsDocument(); 

  /**
   * Associate the specified XFormsDocument object with the runtime.
   * Return a unique ID associated with the XFormsDocument.
   */
  public String assignXFormsDocument(XFormsDocument doc);  

  /**
   * Remove the designation of the XForms document to render, but do not free up the
   * XF context. Instead, keep it as an cached XForms Document in this session. Now, we
   * keep up to one associated XFormsDocument. But by having the XFormsDocument
   * "free-floating" in the session, we have the capability to have multiple instances of 
   * XFormsContext under the session, which in the future would be useful to be references
   * in the cached needRendering() method for the XFXCViewDispatcher class.
   * We use the docId and the docSeqNum to match up the request for the renderable XForms document
   * as well as resource. Resource would typically be, for example, an image. getLogicalResourceId
   * is used for this purpose. The ID must be generated in a way to be unique pertaining to the docId
   * or the docSeqNum.
   * @param docId
   * @param docSeqNum 
   */
  public void setDocIdOfRenderableXformsDoc(String docId, String docSeqNum);

  /**
   * This method is called after any request to XFormsServlet for setting up
   * a new request. In doing so, it is guaranteed that it will not be 
   * assuming some xforms parameters to be a part of the data for the current request.
   */
  public void removeXFParameters();
  
  
  /**
   * Set up a flag to tell the source if the content returned will be just XFormsInstance data, or 
   * an XFormsDocument
   * Since data can only be valid single render by sources such as a model instance element that references
   * an external instance document, this will direct the source to ignore any plumbing that normally gets
   * invoked during data input.
   * @param expectOnly
   */
  public void setExpectXFormsInstanceDataOnly(boolean expectOnly);
    
  /****
   * 
   * Data output will call the following invalidate and notification functions.
   * 
   */
  
  /**
   * A content application may "activate" take over another XFormsDocument, and in this case it may want to
   * have to spawn separate instance of runtime, though these will most likely be referencing the same 
   * target UI that we designate through the UI channel. Or, if the content application can keep track of which
   * runtime we wants to use for tracking these UI.
   * 
   * At least the hosting runtime instance should get notified when one of its rendered XFormsDocument is no
   * longer active
   */ 
  public XFormsDocument getRequestedXFormsDocument();
  
  /***
   * Get the request seq number, so we know was request last sent. The Hosting Runtime is able to handle
   * multiple requests from the same system though a different channel that allow a queue channel.
   * 
   * @return
   */
  public String getRequestSeqNum();
  
  /**
   * Invoked when no content response comes in the request, the request XFormsDocument is not valid
   * can should be reflected upon the session model.
   * @param doc
   */
  public void invalidateXFormsDocument(XFormsDocument doc);
  
  /**
   * Return whether a result as present in the preious BatchContext
   * 
   * @return whether a result as present in the preious BatchContext
   */
  public boolean isAnyResultPresent();
    
  /**
   * Gets the XHTML generated as the result of XForms view rendering.
   * @return The XHTML generated in result.  Null if nothing to be returned.
   */
   public Element getXHTMLResult();
   
   /**
    * Record the result from the request.
    */
   public void setXHTMLResult(Element response);
  
   /**
    * Provides an array of XF params for this transaction.  As long as the
    * outgoing response contains at least one xforms parameter (i.e. P pn=xf.<parameter>),
    * then all parameters will be appended to the request.
    */
   public XFormsParameter[] getXFormsParameters();
   /**
    * Tell the view regarding which input port have dataType mismatch with the 
    * value of the nodeset it was bound to
    */
   public void setTypeMismatchedTargets(Vector typeMismatchedTargets);
   
   /**
    * Return a flag so the UI may indicate whether a new XForms document 
    * is presented after the XForms document have been processed. This 
    * does not necessarily mean that the rendition should change. To enable
    * the completion of submission, a new XForms document may be lodaded and
    * processed without the change in rendition.
    * @param flag
    */
   public void setHasNewXFormsDocument(boolean flag);
   
   
   /**
    * A logErrors method. There isn't a way currently in which we actually log errors.
    * In contrast, if this is a web-runtime, then we actually manages the errors as part of the
    * initialization parameters.
    */
   public void logWarning(String message);
   
   /**
    * Log a exception. A keyed or MessageResource-based exception in XFormsException is most
    * effective.
    */ 
   public void logError(XFormsException ex);  
   
   /**
    * Escape the value for URL use.
    */
   public String escapeValue(String v);

  
   /**
    * Perform some wrap up on a document being updated from the XForms Engine.
    * @param doc
    */
   public void documentUpdated(XFormsDocument doc);
  
}
