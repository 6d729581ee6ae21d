/*
 * Callback interface that takes the result of a back end. Parsed markup results arrive as DOM
 * elements, one setter per kind, and device-ready results arrive as text or bytes with their
 * content type and length.
 */
package oracle.panama.rt;

import org.w3c.dom.Element;

/**
 * Receives the classified result of a back end.
 */
public interface ProcessingContext
{
  public void setSimpleResult(Element result);

  public void setXHTMLResult(Element result);

  public void setMPResult(Element result);

  public void setXADResult(Element result);

  public void setXFXCResult(Element result);

  public void setDeviceResult(String result, String contentType, int contentLength);

  public void setDeviceResult(byte[] result, String contentType, int contentLength);
}
