/*
 * Turns the XHTML element held by an SdkServiceContext into device markup and writes it to the
 * response. processResult builds a rendering context and wires it to the source XForms document
 * and a fresh ViewDocument. It runs CSS processing when the source document is new, then asks
 * ViewCreator to fill the view. The view's root element is passed to the device transformer chosen
 * by result version and markup language, and the text is post-processed and written out. One
 * shared instance is handed out by getInstance, and processResult keeps all its working state in
 * local variables.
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
import oracle.panama.xhtml.view.walker.CSSProcessingWalker;
import oracle.panama.xhtml.view.xf.VisualXhtmlViewRenderingContext;
import oracle.panama.xhtml.view.xf.XhtmlViewRenderingContext;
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
 * An implementation of <code>ResultProcessor</code> which is responsible
 * for processing transcoding resulting data into final output.<br><br>
 */
public class XHTMLResultProcessor extends XMLResultProcessor
{
    /**
     * Created eagerly when the class loads; with the private constructor, getInstance is the only
     * way to obtain an instance.
     */
    private static XHTMLResultProcessor s_resultProcessor =
            new XHTMLResultProcessor();

    private XHTMLResultProcessor()
    {
    }

    public static XHTMLResultProcessor getInstance()
    {
        return s_resultProcessor;
    }

    /**
     * <p>Processes the transcoding result.</p>
     *
     * @param serviceContext the <code>SdkServiceContext</code>
     * @throws <code>SdkException</code> when an error occurs.
     */
    public void processResult(SdkServiceContext serviceContext)
        throws SdkException
    {
        Logger logger = Logger.getInstance();
        SdkRequestWrapper request = serviceContext.getRequest();
        SdkResponseWrapper response = serviceContext.getResponse();
        SdkSession session = request.getSdkSession();
        SdkDeviceV2 device = session.getDevice();
        Element  element = serviceContext.getXHTMLResult();
        // The owner document is later cast to XFormsDocument, so the XHTML result must belong to
        // one, or a ClassCastException is thrown.
        Document document = element.getOwnerDocument();
        URL baseURL = serviceContext.getBaseURL();
        boolean hasNewDoc = serviceContext.hasNewXFormsDocument();

        AbstractViewRenderingContext context = null;
        Object viewContext;
        // aural and tty devices get the non-visual rendering context
        boolean visualDevice = !device.isMediaType("aural")
                            && !device.isMediaType("tty");

        // A device reporting media type "aural" or "tty" gets the plain XhtmlViewRenderingContext;
        // every other device gets the visual one.
        if (visualDevice)
        {
          viewContext = new VisualXhtmlViewRenderingContext();
        }
        else {
          viewContext = new XhtmlViewRenderingContext();
        }

        // Target of view generation: createView fills it, and its document element is what reaches
        // the transformer below.
        ViewDocument viewDoc = new ViewDocument();
        ((AbstractViewRenderingContext)viewContext).setBaseURI(baseURL);
        ((AbstractViewRenderingContext)viewContext).setXDevice(device);
        ((AbstractViewRenderingContext)viewContext).setXRequest(request);
        ((AbstractViewRenderingContext)viewContext).setXResponse(response);
        ((AbstractViewRenderingContext)viewContext).
            setHasNewSourceDocument(hasNewDoc);
        ((AbstractViewRenderingContext)viewContext).
            setSourceDocument((XFormsDocument)document);
        ((AbstractViewRenderingContext)viewContext).setTargetDocument(viewDoc);

        // The flag stays on only while the view is built; the finally block turns it off and
        // clears the rendering context set on the source document, even when createView or the CSS
        // walk throws.
        viewDoc.setViewGeneration(true);
        try
        {
          // custom CSS is only processed for a new source document
          if ( hasNewDoc )
          {
             CSSProcessingWalker cssProcWalker =
                       new CSSProcessingWalker((AbstractViewRenderingContext)viewContext);
             // Walks the source document with the same rendering context, and does so before
             // createView.
             cssProcWalker.walkDocument(document);
          }

          ViewCreator.getInstance().createView(
                  (AbstractViewRenderingContext)viewContext);
        }
        catch (XFormsException ex)
        {
          // Only XFormsException is wrapped here; other exceptions propagate unchanged, but the
          // finally block still runs first.
          throw (new SdkException(ex));
        }
        finally
        {
          //reset the flag in any case
          viewDoc.setViewGeneration(false);
          ( (XFormsDocument) document).setXFormsRenderingContext(null);
        }

        String version = serviceContext.getResultVersion();
        String mxmlType = serviceContext.getResultType().toString();
        MarkupLanguage markupLanguage = serviceContext.getMarkupLanguage();
        // A null result means no transformer matches this device, version and markup language; it
        // is logged and thrown as an SdkException naming all three.
        Transformer transformer = device.getTransformer(version, markupLanguage);
        if (transformer == null)
        {
            String errMsg = "Can't find transformer for device:"
                + device.getName()
                + " ,mxmlType:"
                + mxmlType
                + " ,version:"
                + version;
            logger.logError(errMsg);
            throw new SdkException(errMsg);
        }

        logger.logInfo(
            request,
            "Transformer that will be used: " + transformer.getName());

        Element elementToTransform = viewDoc.getDocumentElement();
        final String msg = "The XML passed to transformer:";
        // Dumps the generated view element at log level 3.
        logger.logXML(3, msg, request, elementToTransform);

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try
        {
            // Output is buffered in a StringWriter, so nothing reaches the response if the
            // transform fails.
            transformer.transform(elementToTransform, pw);
        }
        catch (PanamaException e)
        {
            Logger.getInstance().logError(e);
            // Wraps the PanamaException itself, keeping it as the cause, whereas invokeTransformer
            // passes on only its message.
            throw new SdkException(e);
        }

        String content = sw.toString();
        pw.close();
        try {
          sw.close();
        }
        catch (IOException ignore){}

        /*-- POST-PROCESSING --*/
        String result = PostProcessor.getInstance().process(content, request);

        try
        {
            // Writes the post-processed text rather than the raw transformer output; an
            // IOException is rethrown as SdkException.
            response.writeContent(result, device);
        }
        catch(IOException ioe)
        {
            throw new SdkException(ioe);
        }
    }
}
