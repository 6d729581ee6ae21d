package oracle.panama.xhtml.xforms;

import java.net.MalformedURLException;
import java.net.URL;

import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.doc.model.XFormsInstanceElement;
import oracle.xml.xforms.doc.model.XFormsInstanceItemElement;
import oracle.xml.xforms.doc.model.XFormsModelElement;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.processor.ResourceLoader;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A ResourceLoaderImpl provide the underpinning resources necessary to implement a presentation interface
 * under a web-based environment.
 */
public class ResourceLoaderImpl implements ResourceLoader 
{
  
  /**
   * Shared with the delegator that created this loader, so fetches here change the runtime's
   * request state.
   */
  private HostingRuntime runtime;

  /**
   * Construct a resource loader for this implementation.
   * @param runtime
   */
  public ResourceLoaderImpl(HostingRuntime runtime)
  {
    this.runtime = runtime;
    
  }
  
  /*
   * A loadInstanceElement is invoked as part of the instantiation of an XFormsModelElement.
   * 1. If an inline instance is available, then return a flag to indicate that an instance
   *    is provided.  In this implementation. We let the caller do that for us.
   *    
   * In terms of memory requirements, inlined instances should take about half the memory
   * since we should only have to keep one loaded into memory. Currently, 
   *    parsed DOM | string replacement data | serialized DOM data
   */
  public XFormsInstanceElement loadInstanceElement(XFormsInstanceElement source) throws XFormsException
  {
    String instanceSource = source.getAttribute(XFormsConstants.SRC);
    // A missing or empty src loads nothing, and null is returned.
    if ((instanceSource == null) || (instanceSource.length() == 0))
    {
      // Nothing we can do here, maybe we need someway to report this is failed?
        return null;         
    }
    
    URL baseURL = runtime.getBaseURL();
    // handleAbsolute is true, so a src containing a colon is used as it is.
    String instanceURL = getAbsoluteInstanceURL(baseURL, instanceSource, true); 
    if (instanceURL == null)
    {
      // Cannot do anything here, no instance return
      // TODO: report an error
      return null;
    }
    
    // We need to build the request with the Accept flag so the request knows 
    // to return instance data only.
    
    // This will return a correctly parse instance tree, built from the loaded XML
    runtime.setRequestURL(instanceURL, XFormsConstants.METHOD_GET);    
    // Set before fetchContent so the fetch returns instance data rather than a full document.
    runtime.setExpectXFormsInstanceDataOnly(true);
    // The fetch may change the runtime's base URL. It is put back right after, so later relative
    // URLs resolve as before.
    runtime.fetchContent();
    
    // We always want to restore the base URL in case it was used for building
    // the instance URL.  Here we restore it.
    // 
    runtime.setBaseURL(baseURL);

    // If the document returned is an XForms instance document
    XFormsDocument respDoc = runtime.getRespondedXFormsDocument();
    Element testInstanceElement = respDoc.getDocumentElement();
    // The response root must be an instance item element, or an XFormsException is thrown.
    if (testInstanceElement instanceof XFormsInstanceItemElement)
    {
      XFormsInstanceItemElement instanceItem = (XFormsInstanceItemElement) testInstanceElement;
      
      // Adopt the node and inject it directly.
      
      // WE NEED TO REPLACE WITH THE INSTANCE ITEM ELEMENT IF THERE IS ONE
      
      // NOTE: The compliance tests seem to highlight a problem with
      // dealing the contents of an inline instance block. It is neither a cloned set of
      // nodes from the inline instance, nor is it directly referenced. Doing this should 
      // wait until the caching design is redesigned and implemented
      XFormsInstanceItemElement firstElement = null;
      
      // Only the first element child of source is a replacement candidate. Any later elements are
      // kept.
      NodeList nl = source.getChildNodes();
      for (int i=0; i<nl.getLength(); i++)
      {
      	if (nl.item(i).getNodeType() == Node.ELEMENT_NODE)
      	{
      		firstElement = (XFormsInstanceItemElement)nl.item(i);
      		break;
      	}
      }
      
      //Need to import the element into the source document 
      //since it is from another document we need to adopt it so node
      //mgmt will be ok
      XFormsDocument doc = (XFormsDocument)source.getOwnerDocument();
      XFormsModelElement sourceModel = source.getXFormsModelElement(); 
      
      // adoptNode moves the fetched root into this document. Its instance and model links are then
      // pointed at source and its model, recursively.
      XFormsInstanceItemElement instanceItemAdopted = (XFormsInstanceItemElement)doc.adoptNode(instanceItem);
      instanceItemAdopted.setXFormsInstanceElementRecursive(source);
      instanceItemAdopted.setXFormsModelElementRecursive(sourceModel);
      
      
      // With no existing element child, the fetched item is appended. Otherwise it replaces the
      // first one. Either way source is returned.
      if ( firstElement == null )
      {
      	// This is where the problem with the inline instance comes in...
        // for now, do the simple hack so we have instances read in from files
      	source.appendChild(instanceItemAdopted);
      	//and return the instance
      	return source;
      }
      else
      {
      	source.replaceChild(instanceItemAdopted, firstElement);
    	  return source;
      }  
      
    }
    
    else
    {
      throw new XFormsException("RtResourceLoader: Instance was not parsed correctly.  " +
              "Root Element is not an XFormsInstanceElement");
    }     
  }

  
  /*
   * A loadSchema method is invoked on an schema-typed element.
   * 1. If there is not link available, than return null
   *    
   * 2. There is a link available, so we need to load its and process it.  This  
   *    element is responsible for tracking the schema segment as part of a saved
   *    state, so if load methods are called again, the link won't be reloaded.
   *    
   * One of the early feedback is that we need to have a good design document regarding
   * how an implementation should be making use of the lowest  level resources for its 
   * runtime, and what are the individual components that they might be interested. See 
   * some of the other resources available in the other directory.
   */
  public XMLSchema[] loadSchema(XFormsAbstractElement xFormsAbstractElement) throws XFormsException
  {
    return null;
  }
  


  /**
   * Utility function to construct an instance URL.  Interally this calls the getAbsoluteInstanceURL
   * with handleAbsolute set to false, so an absolute relURL yields null.
   * @param baseURL
   * @param relURL
   * @return
   */
  public final static String getAbsoluteInstanceURL(URL baseURL, String relURL) throws XFormsException
  {
    // With handleAbsolute false, a relURL containing a colon gives null.
    return getAbsoluteInstanceURL(baseURL, relURL, false);
  }
  
  /**
   * Utility function to construct an instance URL.  The handleAbsolute flag is used to indicate
   * if the returned value should be an absolute URL when the relURL is an absolute URL itself.
   * @param baseURL
   * @param relURL
   * @param handleAbsolute
   * @return
   */
  public final static String getAbsoluteInstanceURL(URL baseURL, String relURL, boolean handleAbsolute) throws XFormsException
  {
    // The reason we get the base URL here instead of obtaining it ourselves here,
    // is because submission may alter the base URL, and therefore we may want to
    // get the base URL at some other time, and pass it in here.  Otherwise, this
    // might be a resource method, and we may choose to keep the original base URL
    // as any improved efficiency.
    
    String newURL = null;
    
    // TODO: We may want to consider whether this condition works for more cases.
    // Like abbreviated host addresses, or whether we should take care of this 
    // via other methods (ASSUME: The SRC is ABSOLUTE ONLY!), or whether they 
    // determined that all abbreviated host address are to be applied on a SECONDARY
    // pass.
    if (relURL.indexOf(':') == -1)
    {
      // Generate an absolute URL
      URL absurlURL;
      try
      {
        // A relURL with no colon is treated as relative. For example, a base ending in "app/f.xml"
        // with "data/i.xml" gives one ending in "app/data/i.xml".
        absurlURL = new URL(baseURL, relURL);
      }
      catch (MalformedURLException ex)
      {
        // Malformed results become XFormsExceptions, keeping only the message.
        throw new XFormsException(ex.getLocalizedMessage());
      }
      newURL = absurlURL.toExternalForm();
    }
    else if (handleAbsolute)
    {
      // For older web-runtime, it treat the SRC value as absolute URI
      newURL = relURL;        
    }
    
    // Null when relURL contains a colon and handleAbsolute is false.
    return newURL;
  }
}
