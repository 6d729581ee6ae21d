package oracle.panama.mxml.annotation;

import org.w3c.dom.Element;

/**
 * Annotates one element of a mobile XML result.
 */
public abstract class MAnnotator
{
  public abstract boolean annotate(MAnnotatorContext context, Element element)
    throws MAnnotationException;
}
