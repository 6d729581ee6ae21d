/*
 * Copies an element's CSS properties onto the current view element as attributes in the style
 * namespace, after first carrying over its mheight and mwidth values.
 */
package oracle.panama.xhtml.view.processors;

import java.util.Enumeration;
import java.util.Hashtable;

import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

public class CSSViewProcessor extends AbstractViewProcessor
{
  private static CSSViewProcessor instance = new CSSViewProcessor();

  public static CSSViewProcessor getInstance()
  {
    return instance;
  }

  private CSSViewProcessor() {}

  public void process(AbstractViewRenderingContext context, XFormsAbstractElement source)
      throws XFormsException
  {

    annotateRootElement(source, context);
    XMLElement target = context.getCurrentElement();
    // Each key of the table becomes the local name of a style attribute, and its value becomes the
    // attribute value. A null table adds nothing.
    Hashtable prop = source.getCSSProperty();
    if (prop != null)
    {
      Enumeration enumeration = prop.keys();
      while (enumeration.hasMoreElements())
      {
        String css = (String) enumeration.nextElement();
        setAttributeNS(context, target, "style", ViewConstants.STYLE_NS_URI,
                                    css, (String)(prop.get(css)));
      }
    }
  }

  private void annotateRootElement(
    XFormsAbstractElement source,
    AbstractViewRenderingContext context
    )
  {
    XMLElement target = context.getCurrentElement();

    String mheight = source.getMHeight();
    String mwidth = source.getMWidth();

    // Both mheight and mwidth are written only when mheight is present, and in that case mwidth is
    // copied whatever value it has.
    if (mheight != null)
    {
      setAttributeNS(
          context,
          target,
          "style",
          ViewConstants.STYLE_NS_URI,
          "mheight",
          mheight
          );
      setAttributeNS(
          context,
          target,
          "style",
          ViewConstants.STYLE_NS_URI,
          "mwidth",
          mwidth
          );
    }
  }
}
