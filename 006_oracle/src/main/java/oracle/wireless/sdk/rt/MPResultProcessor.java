/*
 * Turns the MP result element of a service context into device markup and writes it to the device.
 * A rendering context is chosen by the device's media type and configured with the base URL,
 * device, request, response, the owning XForms document and a fresh ViewDocument. When the
 * document is new, CSS is processed first; then the view is created and transformed with the
 * device's transformer into an in-memory string. That string goes through the post processor, and
 * the result is written to the response. View creation, transformer and write failures surface as
 * SdkException. A single instance is shared.
 */
package oracle.wireless.sdk.rt;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;

import oracle.panama.PanamaException;
import oracle.panama.model.MarkupLanguage;
import oracle.panama.model.Transformer;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewCreator;
import oracle.panama.xhtml.view.mp.VisualXhtmlMPViewRenderingContext;
import oracle.panama.xhtml.view.mp.XhtmlMPViewRenderingContext;
import oracle.panama.xhtml.view.walker.CSSProcessingWalker;
import oracle.wireless.sdk.SdkException;
import oracle.wireless.sdk.SdkRequestWrapper;
import oracle.wireless.sdk.SdkResponseWrapper;
import oracle.wireless.sdk.model.SdkDeviceV2;
import oracle.wireless.sdk.util.Logger;
import oracle.wireless.sdk.util.PostProcessor;
import oracle.xml.xforms.doc.ViewDocument;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * MP Implementation of the result processor interface.
 */
public class MPResultProcessor extends XMLResultProcessor
{
    private static MPResultProcessor s_resultProcessor;
    
    /**
     * The only instance is created when the class is initialised; the constructor is private.
     */
    static
    {
        s_resultProcessor = new MPResultProcessor();
    }
    
    private MPResultProcessor()
    {
    }
    
    public static MPResultProcessor getInstance()
    {
        return s_resultProcessor;
    }
    
    public void processResult(SdkServiceContext serviceContext)
        throws SdkException
    {
        Logger logger = Logger.getInstance();
        SdkRequestWrapper request = serviceContext.getRequest();
        SdkResponseWrapper response = serviceContext.getResponse();
        SdkSession session = request.getSdkSession();
        SdkDeviceV2 device = session.getDevice();        
        
        // Get the View  
        Element element = serviceContext.getMPResult();
        
        // Obtain document for view generation
        Document document = element.getOwnerDocument();

        URL baseURL = serviceContext.getBaseURL();
        AbstractViewRenderingContext context = null;        
        // A device counts as visual unless its media type is "aural" or "tty". Example: a device
        // reporting "aural" gets the non-visual XhtmlMPViewRenderingContext.
        boolean visualDevice = !device.isMediaType("aural")
                            && !device.isMediaType("tty");
        
        // Get appropriate view rendering context        
        if ( visualDevice )
        {
            context = new VisualXhtmlMPViewRenderingContext();
        }
        else
        {
            context = new XhtmlMPViewRenderingContext();
        }        

        // Get target document for generation of the view
        ViewDocument viewDoc = new ViewDocument();
        // The same flag tells the context whether the source document is new and decides below
        // whether the CSS walk runs.
        boolean hasNewDoc = serviceContext.hasNewXFormsDocument();

        // Set rendering context configuration settings         
        context.setBaseURI(baseURL);
        context.setXDevice(device);
        context.setXRequest(request);
        context.setXResponse(response);
        // The owner document must be an XFormsDocument; otherwise a ClassCastException is thrown
        // here, outside the try block.
        context.setSourceDocument((XFormsDocument)document);        
        context.setHasNewSourceDocument(hasNewDoc); 
        context.setSourceDocument((XFormsDocument)document);
        context.setTargetDocument(viewDoc);
        // The ViewDocument is marked as being generated only around view creation. The flag is
        // cleared after a successful createView; on XFormsException the method leaves through the
        // throw instead.
        viewDoc.setViewGeneration(true);
        try
        {
            // CSS is walked only for a newly set document, so an unchanged document is rendered
            // without another CSS pass.
            if ( hasNewDoc )
            {
                CSSProcessingWalker cssProcWalker = new CSSProcessingWalker(context);
                cssProcWalker.walkDocument(document);
            }

            // Generate view
            ViewCreator.getInstance().createView(context);
        }
        catch(XFormsException ex)
        {
             throw new SdkException(ex);
        }
        viewDoc.setViewGeneration(false);

        // Transform the view document with the device's transformer
        String version = serviceContext.getResultVersion();
        String mxmlType = serviceContext.getResultType().toString();
        MarkupLanguage markupLanguage = serviceContext.getMarkupLanguage();
        Transformer transformer =
                                 device.getTransformer(version, markupLanguage);
        // Example message: "Can't find transformer for device:D ,mxmlType:T ,version:V". It is
        // logged as an error and thrown, so nothing is written to the device.
        if(transformer == null)
        {
            String errMsg = new StringBuffer()
                        .append("Can't find transformer for device:").append(device.getName()).append(" ,")
                        .append("mxmlType:").append(mxmlType).append(" ,")
                        .append("version:").append(version)
                        .toString();
            logger.logError(errMsg);
            throw new SdkException(errMsg);
        }
        logger.logInfo(request, new StringBuffer().append("Transformer that will be used: ").append(transformer.getName()).toString());
        Element elementToTransform = viewDoc.getDocumentElement();
        String msg = "The XML passed to transformer:";
        // The view XML is logged at level 3 before transformation.
        logger.logXML(3,msg, request, elementToTransform);
        
        // The transformer writes into memory, so the complete output is available as one string
        // for post-processing before anything reaches the device.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
 
        // Transformer failures are logged and rethrown as SdkException; nothing is sent to the
        // device.
        try {
           transformer.transform(elementToTransform,pw);
         } catch (PanamaException e){
		     Logger.getInstance().logError(e);
		     throw new SdkException(e);
         }	       
   
        String content = sw.toString();        
        pw.close();

        // Closing a StringWriter has no resources to release; its IOException is ignored.
        try {
           sw.close();
        } catch (IOException ignore) {}


        // run the post processor on the transformed content
        String result = PostProcessor.getInstance().process(content,request);

        // Dispose view document        
        viewDoc.disposeDocument();

        // Send the response back to the device.
        try
        {
            // The post-processed markup is written with the device, and an IOException from the
            // write becomes an SdkException.
            response.writeContent(result,device);
        }
        catch(IOException ioe)
        {
            throw new SdkException(ioe);
        }
    }    
}
