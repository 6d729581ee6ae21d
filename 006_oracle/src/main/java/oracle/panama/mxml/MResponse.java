package oracle.panama.mxml;

import oracle.panama.mxml.annotation.MAnnotatorContext;

import org.w3c.dom.Element;

/**
 * The response that mobile XML annotators rewrite URLs through.
 */
public interface MResponse
{
  public String getMidTierURL(MAnnotatorContext context, Element source);

  public String encodeURL(MAnnotatorContext context, Element source, String targetURL, String url);
}
