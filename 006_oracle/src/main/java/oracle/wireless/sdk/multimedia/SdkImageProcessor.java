/*
 * Produces the image response for a device by handing an image request, plus the requesting
 * device's capabilities, to a shared ImageProcessorWorker. The servlet base URL is built from the
 * incoming request's server name, port and context path, and always ends in "/image?".
 * Capabilities are read from the device in the request's SDK session and logged in one info line
 * before the worker is called. Exceptions thrown by the worker are rethrown as SdkException. A
 * single eagerly created instance is shared by all callers, together with its worker and logger.
 */
package oracle.wireless.sdk.multimedia;

import oracle.panama.multimedia.ImageRequest;
import oracle.panama.multimedia.ImageResponse;
import oracle.panama.multimedia.impl.ImageProcessorWorker;
import oracle.wireless.sdk.SdkException;
import oracle.wireless.sdk.SdkRequestWrapper;
import oracle.wireless.sdk.model.SdkDeviceV2;
import oracle.wireless.sdk.util.Logger;

public class SdkImageProcessor
{
    /**
     * Created when the class loads; the constructor is private, so getInstance is the only way to
     * reach it.
     */
    private static final SdkImageProcessor instance =
                                                   new SdkImageProcessor();
    private ImageProcessorWorker   m_worker;
    private Logger                 m_logger; 

    private SdkImageProcessor(){
         m_worker    = new ImageProcessorWorker();
         m_logger    = Logger.getInstance();
    }

    private String getServerURL(SdkRequestWrapper request)
    {
        String servletName = 
                             new StringBuffer().append("http://").
			                                append(request.getServerName()).
                                                        toString();
        
        int serverPort     = request.getServerPort();
        // Port 80 is left out as the HTTP default; every other port, 443 included, is written out.
        if ( serverPort != 80 ) {
            servletName    = new StringBuffer().append(servletName).
                                                append(":").
                                                append(serverPort). 
                                                        toString();
        }

        servletName        = new StringBuffer().append(servletName).
                                                append(request.getContextPath()).
                                                append("/image?").
                                                        toString();

        return servletName;
    }



    public static final SdkImageProcessor getInstance(){
         return instance;
    }
 
    public ImageResponse process(ImageRequest    request,
                                 SdkRequestWrapper  sdkrequest)
    throws SdkException
    {
         String servletName       = getServerURL(sdkrequest);
         // If the session or its device is null, the NullPointerException is raised here, outside
         // the try below, so it is not wrapped in SdkException.
         SdkDeviceV2 device       = sdkrequest.getSdkSession().getDevice();

         boolean  isImageCapable          = device.isImageCapable();
         // The whole preference array goes to the worker; only its first entry appears in the log.
         String[] formatPreferences = device.getImageFormatPreferences();

         int      bitsPerPixel      = device.getBitsPerPixel();
         boolean  isColorCapable    = device.isColorCapable();
         boolean  isRelativeUrlSupported = device.isSupportsRelativeURL();
         String   deviceCategoryName 
                                  = device.getDeviceCategoryName();
         int      maxDocSize      
                                  = device.getMaxDocSize();
         int      screenWidth     = device.getScreenWidth();
         int      screenHeight    = device.getScreenHeight();
         
         // formatPreferences[0] is logged only when the preference array is non-empty; otherwise
         // null is logged in its place.
         m_logger.logInfo(sdkrequest,
                         new StringBuffer().
                               append("Multimedia Info servletName ").
                               append(servletName).
                               append("isImageCapable ").
                               append(isImageCapable).
                               append("isColorCapable ").
                               append(isColorCapable).
                               append("bitsPerPixel ").
                               append(bitsPerPixel).
                               append("screenWidth ").
                               append(screenWidth).
                               append("screenHeight ").
                               append(screenHeight).
                               append("deviceCategoryName ").
                               append(deviceCategoryName).
                               append("maxDocSize ").
                               append(maxDocSize).
                               append("formatPreferences ").
                               append(formatPreferences != null && formatPreferences.length > 0
                                      ? formatPreferences[0] : null).
                               toString());

         // Every exception from the worker, runtime ones included, becomes an SdkException.
         // Failures in the device reads or logging above propagate unwrapped.
         try{
              return m_worker.process(servletName,
                                     request,
                                     isImageCapable,
                                     isColorCapable,
                                     isRelativeUrlSupported, 
                                     bitsPerPixel,
                                     screenWidth,
                                     screenHeight,
                                     deviceCategoryName,
                                     maxDocSize,
                                     formatPreferences);
         } catch (Exception e){
              throw new SdkException(e); 
         }
    }
}
