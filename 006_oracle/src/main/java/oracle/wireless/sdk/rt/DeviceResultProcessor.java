package oracle.wireless.sdk.rt;

import java.io.IOException;

import oracle.wireless.sdk.SdkException;
import oracle.wireless.sdk.SdkResponseWrapper;

/**
 * Passes a result that is already device content (markup the device reads, an image) to the
 * device as it came.
 */
public class DeviceResultProcessor implements ResultProcessor
{
    private static final DeviceResultProcessor s_resultProcessor = new DeviceResultProcessor();

    private DeviceResultProcessor()
    {
    }

    public static DeviceResultProcessor getInstance()
    {
        return s_resultProcessor;
    }

    public void processResult(SdkServiceContext serviceContext)
        throws SdkException
    {
        SdkResponseWrapper response = serviceContext.getResponse();
        try
        {
            if (serviceContext.getDeviceResultText() != null)
            {
                response.writeTextContent();
            }
            else
            {
                response.writeBinaryContent();
            }
        }
        catch (IOException ioe)
        {
            throw new SdkException(ioe);
        }
    }
}
