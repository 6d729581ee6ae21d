package oracle.wireless.sdk.rt;

import oracle.wireless.sdk.SdkException;

/**
 * Turns the result held by a service context into device markup and writes it.
 */
public interface ResultProcessor
{
    public void processResult(SdkServiceContext serviceContext)
        throws SdkException;
}
