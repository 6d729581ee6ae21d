/*
 * Handles the form element when it is not rendered visually. annotateAbsURI, called with a null
 * codebase, makes the action absolute, and the result is read back from the extra attribute
 * ATTR_ABS_ACTION and encoded by XResponse.encodeURL. The query of the encoded URI is split into
 * hidden extra param children. The full encoded URI is stored as ATTR_IASW_ACTION; init does
 * nothing.
 */
package oracle.panama.xhtml.view.processors;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import oracle.panama.xhtml.XResponse;
import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ExtraConstants;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Processor for the xforms "form" element
 * 
 */
public class XHTMLFormProcessor extends AbstractViewProcessor
{
  /**
   * the instance for this Singelton
   */
  private static XHTMLFormProcessor instance = new XHTMLFormProcessor();

  /**
   * Get the reference to the implementation of this Singelton.
   * @return The instance of the XHTMLFormProcessor within
   *         this VM
   */
  public static XHTMLFormProcessor getInstance()
  {
    return instance;
  }

  /**
   * Private constructor preventing instanciation of this class.
   */
  private XHTMLFormProcessor()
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

  public void process(AbstractViewRenderingContext context,
                      XFormsAbstractElement source) throws XFormsException
  {
    final XMLElement target = context.getCurrentElement();
    final String actionURI = source.getAttribute("action");

    AbsHrefProcessor.annotateAbsURI(context, target, null, "action");
    
    // The absolute action is read back from the target after annotateAbsURI has run, so that call
    // has to stay first. The raw action value read above plays no part in the result.
    final String absActionURI = target.getAttributeNS(ViewConstants.EXTRA_NS_URI, ExtraConstants.ATTR_ABS_ACTION); 

    final XResponse response = context.getXResponse();
    // The URI that is split and stored is the one returned by encodeURL, so any parameters
    // encodeURL adds to the query also become param children below.
    final String iaswuri = response.encodeURL(context, source, target, ExtraConstants.ATTR_ABS_ACTION, absActionURI);
    // Only the text after the first '?' is split into '&' pairs and '=' names. For example,
    // "x=1&y=2&z" yields params x="1", y="2" and z="", and values are not URL-decoded.
    final int index = iaswuri.indexOf('?');
    if (index > -1)
    {
      final String query = iaswuri.substring(index + 1);
      if (query != null || query.length() > 0)
      {
        final StringTokenizer tokens = new StringTokenizer(query, "&");
        while (tokens.hasMoreTokens())
        {
          final String token = tokens.nextToken();
          final StringTokenizer pairs = new StringTokenizer(token, "=");
          if (!pairs.hasMoreTokens())
            continue;
          final String name = pairs.nextToken();
          String value;
          try
          {
            // Only the second token is kept, so "k=a=b" gives the value "a". A name with no '='
            // part raises NoSuchElementException here, and its value becomes "".
            value = pairs.nextToken();
          }
          catch (NoSuchElementException nsex)
          {
            value = "";
          }
          addExtraParamChild(context, target, name, value);
        }
      }
    }

    setExtraAttribute(context, target, ExtraConstants.ATTR_IASW_ACTION,
                      iaswuri);
  };

  /**
   * Each call appends a new param child to the target, so duplicate names in the query produce
   * duplicate children in query order, and each is marked hidden with "true".
   */
  private void addExtraParamChild(AbstractViewRenderingContext context,
                                  XMLElement element, String name, String value)
      throws XFormsException
  {
    final Document doc = element.getOwnerDocument();
    final Element param = ViewUtil.createExtraElement(context, doc,
        ExtraConstants.TAG_PARAM);
    element.appendChild(param);
    setExtraAttribute(context, param, ExtraConstants.ATTR_NAME, name);
    setExtraAttribute(context, param, ExtraConstants.ATTR_VALUE, value);
    setExtraAttribute(context, param, ExtraConstants.ATTR_HIDDEN, "true");
  }
}
