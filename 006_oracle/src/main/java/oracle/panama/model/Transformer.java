package oracle.panama.model;

import java.io.Writer;

import oracle.panama.PanamaException;

import org.w3c.dom.Element;

/**
 * Turns a result document into the markup of a device.
 */
public interface Transformer
  extends ModelObject
{
  public MarkupLanguage getMarkupLanguage();

  public String getMarkupLanguageVersion();

  public void transform(Element element, Writer out)
    throws PanamaException;
}
