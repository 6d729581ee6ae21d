/*
 * Base class for result processors whose subclasses supply processResult. invokeTransformer gives
 * subclasses a shared step: it serializes the service context with toXML, picks the device
 * transformer for the result version and markup language, and returns the transformed text. The
 * static logCachedURLsResult serializes an element into a debug message only when the log level is
 * at least 3.
 */
package oracle.wireless.sdk.rt;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;

import oracle.panama.PanamaException;
import oracle.panama.http.HttpConstants;
import oracle.panama.model.MarkupLanguage;
import oracle.panama.model.Transformer;
import oracle.wireless.sdk.SdkException;
import oracle.wireless.sdk.SdkRequestWrapper;
import oracle.wireless.sdk.model.SdkDeviceV2;
import oracle.wireless.sdk.util.Logger;
import oracle.wireless.sdk.util.XML;

import org.w3c.dom.Element;

/**
 * An "abstract" implementation of <code>ResultProcessor</code> which is
 * responsible for processing mxml data into final output.<br><br>
 */
public abstract class XMLResultProcessor implements ResultProcessor 
{
    public abstract void processResult(SdkServiceContext serviceContext)
                            throws SdkException;

    /**
     * Returns the output as a String and writes nothing, leaving output to the caller. It throws
     * SdkException when no transformer matches or when the transform fails.
     */
    protected String invokeTransformer(SdkServiceContext context) 
        throws SdkException
    {
        Logger logger = Logger.getInstance();
        Element xmlContext = context.toXML();
        SdkRequestWrapper request = context.getRequest();
        SdkSession session = request.getSdkSession();
        SdkDeviceV2 device = session.getDevice();
        String version = context.getResultVersion();
        String mxmlType = context.getResultType().toString();
        MarkupLanguage markupLanguage = context.getMarkupLanguage();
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
            
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try
        {
            transformer.transform(xmlContext, pw);
        }
        catch (PanamaException e)
        {
            Logger.getInstance().logError(e);
            // Only the message survives, so the original exception is not attached as the cause.
            throw new SdkException(e.getMessage());
        }
        
        String result = sw.toString();
        pw.close();
        try {
          // A StringWriter close is declared to throw IOException, so the exception is discarded.
          sw.close();
        }
        catch (IOException ignore){}
        return result;
    } 
    
    public static void logCachedURLsResult(
        HttpServletRequest request, 
        Element result) 
    {
        Logger logger = Logger.getInstance();
        int logLevel = logger.getLogLevel();
        // Checked before serializing so XML.toString is only paid for when debug output is wanted.
        if (logLevel >= 3)
        {
          StringBuffer debugMsg = 
            new StringBuffer("Result of annotation with cached URLs:");
          debugMsg.append(HttpConstants.LINE_SEPARATOR);
          String data;
          try
          {
              data = XML.toString(result);
          }
          catch (SdkException ex)
          {
              // If serialization fails, the exception message is logged in place of the XML, so
              // this method does not throw SdkException.
              data = ex.getMessage();
          }
          debugMsg.append(data);
          logger.logDebug(request, debugMsg.toString());
        }
    }
}
