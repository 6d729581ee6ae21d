/*
 * Carries the state of one request: the wrapped request and response, one back-end result at a
 * time, flags and URLs set by other stages, and an in-memory log. Each set...Result method records
 * a ResultType next to the result. That type drives getResultProcessor, getMarkupLanguage and
 * getResultVersion, and the typed getters return the element only when the type matches. Device
 * results keep their text or bytes and their content type in separate fields, and their element is
 * null.
 */
package oracle.wireless.sdk.rt;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;

import oracle.panama.model.MarkupLanguage;
import oracle.panama.rt.ProcessingContext;
import oracle.panama.rt.ResultType;
import oracle.panama.rt.common.ContentDetector;
import oracle.wireless.sdk.SdkException;
import oracle.wireless.sdk.SdkRequestWrapper;
import oracle.wireless.sdk.SdkResponseWrapper;
import oracle.xml.xforms.doc.XFormsDocument;

import org.w3c.dom.Element;

/**
 * Everything about one request through the filter: request and response, the back end's result
 * as ContentDetector classified it, the URLs it came from, and the log of the request (written
 * to the log file when the request ends).
 */
public class SdkServiceContext implements ProcessingContext
{
    private final SdkRequestWrapper m_request;
    private final SdkResponseWrapper m_response;
    /**
     * The log collects in memory through m_logWriter; getLogMsg flushes the writer before reading
     * this buffer.
     */
    private final StringWriter m_log = new StringWriter();
    private final PrintWriter m_logWriter = new PrintWriter(m_log);

    private ResultType m_resultType;
    private Element m_result;
    /**
     * For a DEVICE result at most one of text and bytes is non-null; DeviceResultProcessor writes
     * text when it is set and bytes otherwise.
     */
    private String m_deviceResultText;
    private byte[] m_deviceResultBytes;
    private String m_deviceResultType;
    private URL m_baseURL;
    private String m_refererURL;
    private String m_xhtmlDocumentURL;
    private boolean m_filterMode;
    private boolean m_hasNewXFormsDocument;
    private boolean m_expectXFormsInstanceDataOnly;
    private boolean m_processingResult;

    public SdkServiceContext(SdkRequestWrapper request, SdkResponseWrapper response)
    {
        m_request = request;
        m_response = response;
    }

    public SdkRequestWrapper getRequest()
    {
        return m_request;
    }

    public SdkResponseWrapper getResponse()
    {
        return m_response;
    }

    public SdkSession getSdkSession()
    {
        return m_request.getSdkSession();
    }

    // Results (ProcessingContext) ///////////////////////////////////////////////

    private void setResult(ResultType type, Element result)
    {
        // Type and element change together, so a later set...Result call replaces the earlier
        // result entirely. The device text, bytes and content type are left as they were when a
        // non-device result follows.
        m_resultType = type;
        m_result = result;
    }

    public void setSimpleResult(Element result)
    {
        setResult(ResultType.SIMPLE_RESULT, result);
    }

    public void setXHTMLResult(Element result)
    {
        setResult(ResultType.XHTML, result);
    }

    public void setMPResult(Element result)
    {
        setResult(ResultType.XHTMLMP, result);
    }

    public void setXADResult(Element result)
    {
        setResult(ResultType.XAD, result);
    }

    public void setXFXCResult(Element result)
    {
        setResult(ResultType.XFXC, result);
    }

    public void setDeviceResult(String result, String contentType, int contentLength)
    {
        setResult(ResultType.DEVICE, null);
        m_deviceResultText = result;
        // Clearing the byte form keeps the text-or-bytes choice unambiguous when a binary result
        // was set earlier.
        m_deviceResultBytes = null;
        m_deviceResultType = contentType;
    }

    public void setDeviceResult(byte[] result, String contentType, int contentLength)
    {
        setResult(ResultType.DEVICE, null);
        m_deviceResultBytes = result;
        m_deviceResultText = null;
        m_deviceResultType = contentType;
    }

    public Element getXHTMLResult()
    {
        return m_resultType == ResultType.XHTML ? m_result : null;
    }

    public Element getMPResult()
    {
        return m_resultType == ResultType.XHTMLMP ? m_result : null;
    }

    /** The result element handed to a transformer as it is (a SimpleResult). */
    public Element toXML()
    {
        // Unlike the typed getters this ignores the result type: it returns the element for any
        // element result and null after a device result.
        return m_result;
    }

    public String getDeviceResultText()
    {
        return m_deviceResultText;
    }

    public byte[] getDeviceResultBytes()
    {
        return m_deviceResultBytes;
    }

    public String getDeviceResultType()
    {
        return m_deviceResultType;
    }

    public boolean isAnyResultPresent()
    {
        // True after any set...Result call, including a device result whose text or bytes are
        // null.
        return m_resultType != null;
    }

    public ResultType getResultType()
    {
        return m_resultType;
    }

    /** The XForms document of an XHTML or XHTML-MP result, or null. */
    public XFormsDocument getXFormsDocument()
    {
        // Only an XHTML or XHTML-MP element whose owner document is an XFormsDocument qualifies;
        // any other result gives null.
        if ((m_resultType == ResultType.XHTML || m_resultType == ResultType.XHTMLMP)
            && m_result != null && m_result.getOwnerDocument() instanceof XFormsDocument)
        {
            return (XFormsDocument) m_result.getOwnerDocument();
        }
        return null;
    }

    /** The markup language the device transformer takes: the result type's. */
    public MarkupLanguage getMarkupLanguage()
    {
        // The result type's string form is the lookup name. Before any result is set, m_resultType
        // is null and this call throws NullPointerException, so call it only after a result is
        // set.
        return MarkupLanguage.getMarkupLanguage(m_resultType.toString());
    }

    /** The version of the result's markup: the default of its kind. */
    public String getResultVersion()
    {
        if (m_resultType == ResultType.XHTML)
        {
            return ContentDetector.DEFAULT_XHTML_XFORMS_VERSION;
        }
        if (m_resultType == ResultType.XHTMLMP)
        {
            return ContentDetector.DEFAULT_XHTML_MP_VERSION;
        }
        // Every other type, including DEVICE, XAD, XFXC and no result at all, falls through to the
        // SimpleResult version.
        return ContentDetector.DEFAULT_SIMPLE_RESULT_VERSION;
    }

    public ResultProcessor getResultProcessor() throws SdkException
    {
        if (m_resultType == ResultType.XHTML)
        {
            return XHTMLResultProcessor.getInstance();
        }
        if (m_resultType == ResultType.XHTMLMP)
        {
            return MPResultProcessor.getInstance();
        }
        if (m_resultType == ResultType.SIMPLE_RESULT)
        {
            return SimpleResultProcessor.getInstance();
        }
        if (m_resultType == ResultType.DEVICE)
        {
            return DeviceResultProcessor.getInstance();
        }
        // XAD and XFXC results, and a context with no result, have no processor here and end in
        // this exception.
        throw new SdkException("No result processor for result type " + m_resultType);
    }

    // State of the request ////////////////////////////////////////////////////////

    public URL getBaseURL()
    {
        return m_baseURL;
    }

    public void setBaseURL(URL baseURL)
    {
        m_baseURL = baseURL;
    }

    public String getRefererURL()
    {
        return m_refererURL;
    }

    public void setRefererURL(String refererURL)
    {
        m_refererURL = refererURL;
    }

    public String getXhtmlDocumentURL()
    {
        return m_xhtmlDocumentURL;
    }

    public void setXhtmlDocumentURL(String url)
    {
        m_xhtmlDocumentURL = url;
    }

    public boolean isFilterMode()
    {
        return m_filterMode;
    }

    public void setFilterMode(boolean filterMode)
    {
        m_filterMode = filterMode;
    }

    public boolean hasNewXFormsDocument()
    {
        return m_hasNewXFormsDocument;
    }

    public void setHasNewXFormsDocument(boolean value)
    {
        m_hasNewXFormsDocument = value;
    }

    public boolean isExpectXFormsInstanceDataOnly()
    {
        return m_expectXFormsInstanceDataOnly;
    }

    public void setExpectXFormsInstanceDataOnly(boolean value)
    {
        m_expectXFormsInstanceDataOnly = value;
    }

    public boolean isProcessingResult()
    {
        return m_processingResult;
    }

    public void setProcessingResult(boolean value)
    {
        m_processingResult = value;
    }

    // Log of the request ////////////////////////////////////////////////////////

    public PrintWriter getLogWriter()
    {
        return m_logWriter;
    }

    public String getLogMsg()
    {
        // Flushing first makes text still buffered in the PrintWriter part of the returned string.
        m_logWriter.flush();
        return m_log.toString();
    }
}
