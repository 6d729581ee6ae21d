/*
 * Resolves the URIs of an object element on the view. process first works out an absolute codebase
 * and then resolves the "data" attribute against that codebase URL through AbsHrefProcessor. It
 * then copies the absolute data value from the extra namespace into the IASW data attribute. The
 * order matters, because the data URI depends on the URL that annotateCodeBase returns; init and
 * destroy do nothing.
 */
package oracle.panama.xhtml.view.processors;

import java.net.MalformedURLException;
import java.net.URL;

import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ExtraConstants;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

/**
 * Processor for the UI OBJECT element
 * 
 */
public class UIObjectProcessor extends AbstractViewProcessor
{
  /**
   * the instance for this Singelton
   */
  private static UIObjectProcessor instance= new UIObjectProcessor();

  /**
   * Get the reference to the implementation of this Singelton.
   * @return The instance of the UIObjectProcessor within this VM
   */
  public static UIObjectProcessor getInstance ()
  {
    return instance;
  }

  /**
   * Private constructor preventing instanciation of this class.
   */
  private UIObjectProcessor()
  {
  }

  /**
   * {@inheritDoc}
   */

  public void init(AbstractViewRenderingContext context) throws XFormsException
  {
  }
  /**
   * {@inheritDoc}
   */

  public void process(AbstractViewRenderingContext context, XFormsAbstractElement source)
    throws XFormsException
  {
    final XMLElement target = context.getCurrentElement();
    final URL codebase = annotateCodeBase(context, target);
    AbsHrefProcessor.annotateAbsURI(context, target, codebase, "data");

    // The absolute data value is read back from the extra-namespace attribute on the target after
    // annotateAbsURI has run, and it is copied unchanged into ATTR_IASW_DATA.
    String absdata = target.getAttributeNS(ViewConstants.EXTRA_NS_URI, ExtraConstants.ATTR_ABS_DATA);
    final String iaswdata = absdata;
      setExtraAttribute(context,target,ExtraConstants.ATTR_IASW_DATA, iaswdata);
  }

  public void destroy(AbstractViewRenderingContext context) throws XFormsException
  {
  }


  /**
   * Three cases decide the codebase URL. A missing or empty attribute falls back to the context's
   * "xml:base" property. A value containing ':' is parsed on its own as an absolute URL. Anything
   * else is resolved against xml:base; for example, "lib/" against ".../base/page.xml" gives
   * ".../base/lib/". A malformed URL becomes an XFormsException that carries the original message.
   */
  private URL annotateCodeBase(AbstractViewRenderingContext context,
                               XMLElement target)
    throws XFormsException
  {
    final String codebase = target.getAttribute("codebase");
    final URL codebaseURL;
    if (codebase == null || codebase.length() == 0)
    {
      // codebase not defined, so the abs codebase is xml:base
      codebaseURL = (URL)context.getProperty("xml:base");
    } else if (codebase.indexOf(':') > -1) {
      // already a full-fledged URL
      try
      {
        codebaseURL = new URL(codebase);
      }
      catch (MalformedURLException ex)
      {
        throw new XFormsException(ex.getLocalizedMessage());
      }
    } else {
      // relative codebase
      final URL xBase = (URL)context.getProperty("xml:base");
      try
      {
        codebaseURL = new URL(xBase, codebase);
      }
      catch (MalformedURLException ex)
      {
        throw new XFormsException(ex.getLocalizedMessage());
      }
    }
    final String abscodebase = codebaseURL.toExternalForm();
    // With in-place annotation, the absolute codebase overwrites the element's own codebase
    // attribute. Otherwise that attribute is left as it was and the absolute form goes into the
    // extra namespace as ATTR_ABS_CODEBASE.
    if (!context.getInPlaceURLAnnotation()) {
        setExtraAttribute(context, target, ExtraConstants.ATTR_ABS_CODEBASE,  abscodebase);
    } else {
        ViewUtil.setAttribute(context, target, "codebase", abscodebase);
    }

    return codebaseURL;
  }
}
