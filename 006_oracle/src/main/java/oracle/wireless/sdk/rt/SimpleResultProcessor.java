/*
 * Handles a SimpleResult in place. The element held by the service context is edited so that its
 * URLs are absolute and rewritten, then logged, transformed for the session's device and
 * post-processed before it is written to the response. The order matters because
 * logCachedURLsResult and invokeTransformer read the same element, already rewritten.
 */
package oracle.wireless.sdk.rt;

import java.io.IOException;

import oracle.panama.mxml.annotation.IaswHrefAnnotator;
import oracle.panama.mxml.annotation.MAnnotationException;
import oracle.panama.mxml.annotation.MAnnotatorContext;
import oracle.panama.xhtml.XResponse;
import oracle.wireless.sdk.SdkException;
import oracle.wireless.sdk.SdkRequestWrapper;
import oracle.wireless.sdk.SdkResponseWrapper;
import oracle.wireless.sdk.model.SdkDeviceV2;
import oracle.wireless.sdk.util.PostProcessor;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Processes a mobile XML SimpleResult: its URLs are rewritten to come back through the runtime
 * (IaswHrefAnnotator; images through the image adaptation servlet), then the device transformer
 * and the post-processor make the device markup.
 */
public class SimpleResultProcessor extends XMLResultProcessor
{
    private static final SimpleResultProcessor s_resultProcessor = new SimpleResultProcessor();

    private SimpleResultProcessor()
    {
    }

    public static SimpleResultProcessor getInstance()
    {
        return s_resultProcessor;
    }

    public void processResult(SdkServiceContext serviceContext)
        throws SdkException
    {
        SdkRequestWrapper request = serviceContext.getRequest();
        SdkResponseWrapper response = serviceContext.getResponse();
        // The device comes from the session, so writeContent uses the device identified earlier
        // for this session.
        SdkDeviceV2 device = request.getSdkSession().getDevice();
        annotate(serviceContext.toXML(), response, serviceContext);
        logCachedURLsResult(request, serviceContext.toXML());

        String content = invokeTransformer(serviceContext);
        String result = PostProcessor.getInstance().process(content, request);
        try
        {
            response.writeContent(result, device);
        }
        catch (IOException ioe)
        {
            throw new SdkException(ioe);
        }
    }

    private void annotate(Element root, SdkResponseWrapper response, SdkServiceContext serviceContext)
        throws SdkException
    {
        MAnnotatorContext context = new MAnnotatorContext(response);
        IaswHrefAnnotator annotator = new IaswHrefAnnotator();
        // The list holds descendants only, in document order; the root itself is annotated once
        // before the loop.
        NodeList elements = root.getElementsByTagName("*");
        try
        {
            annotator.annotate(context, root);
            for (int i = 0; i < elements.getLength(); i++)
            {
                Element element = (Element) elements.item(i);
                // getAttribute returns an empty string for a missing attribute, so a SimpleImage
                // without src goes to the other branch and is annotated like any other element.
                if ("SimpleImage".equals(element.getTagName()) && element.getAttribute("src").length() > 0)
                {
                    String src = absolute(serviceContext, element.getAttribute("src"));
                    // The image URL is first made absolute, then replaced by the URL that
                    // rewriteMultimediaURL produces for an image.
                    element.setAttribute("src", response.rewriteMultimediaURL(null, null, (XMLElement) element,
                        "src", XResponse.MULTIMEDIA_IMAGE_TYPE, true, src));
                }
                else
                {
                    // Relative target and src values are resolved before annotation, so the
                    // annotator works on absolute URLs.
                    resolve(serviceContext, element, "target");
                    resolve(serviceContext, element, "src");
                    annotator.annotate(context, element);
                }
            }
        }
        catch (MAnnotationException ex)
        {
            throw new SdkException(ex);
        }
    }

    /** Makes a relative URL attribute absolute against the result's base URL. */
    private static void resolve(SdkServiceContext serviceContext, Element element, String attr)
    {
        String value = element.getAttribute(attr);
        if (value.length() > 0)
        {
            element.setAttribute(attr, absolute(serviceContext, value));
        }
    }

    private static String absolute(SdkServiceContext serviceContext, String url)
    {
        try
        {
            return serviceContext.getBaseURL() == null ? url
                : new java.net.URL(serviceContext.getBaseURL(), url).toExternalForm();
        }
        catch (java.net.MalformedURLException ex)
        {
            // A value the URL class cannot resolve is kept as written rather than failing the
            // request.
            return url;
        }
    }
}
