/*
 * Copies each entry of the element's CSS property table onto the context's current target element
 * as an attribute in the style namespace, one attribute per property. It writes to whatever
 * getCurrentElement returns, so in a chain it belongs after a step that pushes the target, such as
 * CurrentElementProcessor.
 */
package oracle.panama.xhtml.view.processors;

import java.util.Enumeration;
import java.util.Hashtable;

import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

/**
 * Writes the CSS properties cached on the element for the device's media as style attributes of
 * the current (in-place) element.
 */
public class MediaStyleProcessor extends AbstractViewProcessor {

  /**
   * Stateless, so one shared instance serves every chain and rendering.
   */
  private static MediaStyleProcessor instance = new MediaStyleProcessor();

  private MediaStyleProcessor() {
  }

  public static MediaStyleProcessor getInstance() {
    return instance;
  }

  public void process(AbstractViewRenderingContext context, XFormsAbstractElement element)
    throws XFormsException {
    Hashtable props = element.getCSSProperty();
    // Keys are property names and values their text; an empty table adds nothing, and the casts
    // require both to be Strings.
    for (Enumeration e = props.keys(); e.hasMoreElements();) {
      String name = (String)e.nextElement();
      ViewUtil.setAttributeNS(context, context.getCurrentElement(), "style",
                              ViewConstants.STYLE_NS_URI, name, (String)props.get(name));
    }
  }
}
