package oracle.panama.mxml.annotation;

import oracle.panama.mxml.MResponse;

/**
 * What annotators of one result document share: the response they rewrite URLs through.
 */
public class MAnnotatorContext
{
  private final DocumentContext documentContext;

  public MAnnotatorContext(MResponse response)
  {
    documentContext = new DocumentContext(response);
  }

  public DocumentContext getDocumentContext()
  {
    return documentContext;
  }

  /**
   * The document being annotated and its response.
   */
  public static class DocumentContext
  {
    private final MResponse response;

    DocumentContext(MResponse response)
    {
      this.response = response;
    }

    public MResponse getResponse()
    {
      return response;
    }
  }
}
