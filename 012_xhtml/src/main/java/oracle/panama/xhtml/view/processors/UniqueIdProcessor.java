/*
 * Gives the current view element an id made of "XF", the source element's unique id and the repeat
 * context suffix. This happens only in non-visual rendering and only when the source element has a
 * unique id. ValueProcessor builds the same string when it looks up a submitted request parameter,
 * so both need to keep this format.
 */
package oracle.panama.xhtml.view.processors;

import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

/**
 * Sets a unique id ("XF", the element's unique id and the repeat
 * context suffix, if any) on the current non-visual view element.
 */
public class UniqueIdProcessor extends AbstractViewProcessor {

  private static UniqueIdProcessor instance;
  static {
    instance = new UniqueIdProcessor();
  }   

  private UniqueIdProcessor() {
  }

  public static UniqueIdProcessor getInstance() {
    return instance;
  }

  public void process(AbstractViewRenderingContext context, XFormsAbstractElement element) throws XFormsException {
    if (!context.isVisual()) { // Only Non-Visual properties, in extra namespace
      String elementUniqueId = element.getUniqueId();
      if ( elementUniqueId != null)
      {
        XMLElement currentViewElement = context.getCurrentElement();

        StringBuffer uniqueId = new StringBuffer("XF");
        uniqueId.append(elementUniqueId);

        // The suffix keeps copies of one element inside a repeat apart. Without it the id is just
        // "XF" plus the unique id, so unique id "12" gives "XF12". Any suffix object is appended
        // through its string form.
        Object repeatSuffix = context.getProperty(ViewConstants.REPEAT_CONTEXT_SUFFIX);
        if (repeatSuffix != null) {
          uniqueId.append(repeatSuffix);
        }

        ViewUtil.setUniqueIdAttribute(context, currentViewElement, uniqueId.toString());
      }
    }
  }
}
