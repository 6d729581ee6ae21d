/*
 * Holds the per-render state used while turning an XForms source document into a target XML
 * document: request, response, device, base URI, renderer manager, a property table and a stack of
 * current output nodes. Setting the device derives the paged flag, and setting the source document
 * registers this context with it and, when visual is true, tags it with the visual target media.
 * setTargetDocument puts the document at the bottom of the node stack, and renderers push and pop
 * elements above it. Subclasses supply init and destroy. clear nulls the property table and stack,
 * so it must be the last call on an instance.
 */
package oracle.panama.xhtml.view;

import java.net.URL;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import oracle.panama.xhtml.XDevice;
import oracle.panama.xhtml.XRequest;
import oracle.panama.xhtml.XResponse;
import oracle.panama.xhtml.css.formatter.ViewFormatImpl;
import oracle.panama.xhtml.view.processors.XhtmlGridProcessor;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.doc.ViewDocument;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.XFormsRendererManager;
import oracle.xml.xforms.view.XFormsRenderingContext;

public abstract class AbstractViewRenderingContext implements XFormsRenderingContext
{
       
    URL                           baseURI;
    XRequest                      xrequest;
    XResponse                     xresponse;
    XDevice                       xdevice;
    XFormsDocument                sourceDoc;
    XMLDocument                   targetDoc;   
    XFormsRendererManager         rm;
    /**
     * Keyed by arbitrary objects. Because Hashtable rejects nulls, setProperty ignores a null key
     * and treats a null value as removal.
     */
    Hashtable                     properties;    
    /**
     * The bottom entry is the target document and the entries above it are XMLElements, so its
     * depth is the current nesting of the output tree.
     */
    Stack                         currentElementStack;
    boolean                       hasNewSourceDocument;
    boolean                       inPlaceURLAnnotation = false;
    /**
     * Only the constructor and subclasses set this. While it stays false, setSourceMedia does
     * nothing.
     */
    protected boolean                     visual;
    boolean                       paged;
    int                           pageLength;
  
    public void clear() {
      baseURI = null;
      xrequest = null;
      xresponse = null;
      xdevice=null;
      sourceDoc=null;
      targetDoc=null;
      rm=null;
      properties.clear();
      properties=null;
      currentElementStack.clear();
      currentElementStack=null;
      
      // Reset the shared grid processor state
      XhtmlGridProcessor.getInstance().reset();
    
    }
    
    
    public AbstractViewRenderingContext() 
    {      
        properties=new Hashtable();
        currentElementStack=new Stack();
        pageLength=0;
        paged = false;
        visual=false;
    }
    
    public void setInPlaceURLAnnotation() {
      inPlaceURLAnnotation = true;
    }

    public void setBaseURI(URL baseURI)
    {
        this.baseURI=baseURI;
    }
    
    public URL getBaseURI()
    {
        return baseURI;
    }
    
    public void setXRequest(XRequest xrequest)
    {
        this.xrequest=xrequest;
    }
    
    public XRequest getXRequest()
    {
        return xrequest;
    }

    public void setXResponse(XResponse xresponse)
    {
        this.xresponse=xresponse;
    }
    
    public XResponse getXResponse()
    {
        return xresponse;
    }
    
    
    
    public void setXDevice(XDevice xdevice)
    {    
       this.xdevice=xdevice;       
       
       if (xdevice != null)
       {
         // Any nonzero value of the device's "paged" feature counts as paged: 1 gives true and 0
         // gives false.
         paged = (xdevice.getMediaFeatureInteger("paged") != 0) ? true : false;         
         // Reapplies the visual media tag. This does nothing until a source document has been set.
         setSourceMedia();
       }      
    }
    
    public XDevice getXDevice()
    {
        return xdevice;
    }
    
    public boolean isVisual()
    {
      return visual;
    }

    public boolean isPaged()
    {
      return paged;
    }
    
    public void setSourceDocument(XFormsDocument doc)
    {
        this.sourceDoc=doc;
        // doc must be non-null. The document gets a back-reference to this context before the
        // media tag is applied.
        doc.setXFormsRenderingContext(this);
        setSourceMedia();
    }
    
    public XFormsDocument getSourceDocument()
    {
        return sourceDoc;
    }
    
    public void setTargetDocument(XMLDocument doc)
    {
        this.targetDoc=doc;
        // Because the document is the stack bottom, getCurrentElement returns null until an
        // element is pushed. Calling this twice leaves the earlier document in the stack.
        currentElementStack.push(doc);
        if (doc instanceof ViewDocument) {
          ViewDocument vdoc = (ViewDocument) doc;
          // Every view document receives the same shared formatter instance.
          vdoc.setViewFormat( ViewFormatImpl.getInstance() );
        }
    }
    
    public XMLDocument getTargetDocument()
    {
        return targetDoc;
    }
    
    public void pushCurrentElement(XMLElement e)
    {
        currentElementStack.push(e);
    }
        
    public void popCurrentElement()
    {
        // Each pop must pair with a pushCurrentElement. Popping past the document throws
        // EmptyStackException.
        currentElementStack.pop();
    }
    
    public XMLElement getCurrentElement()
    {    
        // Throws EmptyStackException when the stack is empty; null while the target document
        // itself (the bottom of the stack) is current.
        Object top = currentElementStack.peek();
        return top instanceof XMLElement ? (XMLElement) top : null;
    }
         
    
    public Object getProperty(Object key) {
       if (key == null) {
          return null;
        } 
        return properties.get(key);
    }
    
    public void setProperty(Object key, Object value) {
        // A null key is ignored silently, so no entry is stored.
        if (key==null) return;
        if (value == null) {
            // Removing on null lets callers clear a property with setProperty(key, null).
            properties.remove(key);
            return;
        }        
        properties.put(key, value);
    }
    
    public void setRendererManager(XFormsRendererManager manager)
    {
        rm=manager;
    }
    
    public XFormsRendererManager getRendererManager()
    {
        return rm;
    }

    public void setHasNewSourceDocument(boolean hasNewSourceDocument)
    {
      this.hasNewSourceDocument = hasNewSourceDocument;
    }

    public boolean getHasNewSourceDocument()
    {
      return hasNewSourceDocument;
    }
    
    public boolean getInPlaceURLAnnotation() {
      return inPlaceURLAnnotation;
    }
    
    /**
     * Called to perform any initialization work before rendering the source
     * document.
     */
    public abstract void init() throws XFormsException;

    /**
     * Called to perform any cleanup work once rendering of the source
     * document is complete.
     */
    public abstract void destroy() throws XFormsException;
    
    /**
     * Return a vector copy of the current repeat indices.
     */
    public Vector getRepeatIndices() {
      return ViewUtil.getRepeatContextStackCopy(this);
    }
      
    void setSourceMedia() {
      if (sourceDoc != null && visual) {
        // This is reached only when a source document is set and visual is true, whichever setter
        // triggered it.
        sourceDoc.setProperty("Target-Media", XFormsRenderingContext.VISUAL);
      }
    }
}
