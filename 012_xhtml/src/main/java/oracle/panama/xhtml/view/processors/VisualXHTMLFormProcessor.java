/*
 * Handles a visual form element. The action is made absolute against the source base URL, its
 * trailer path is stripped, and the result is passed through IaswHrefProcessor.createIASWURI. Each
 * query parameter of the resulting URI is then added as a hidden extra param child of the target
 * element. The full URI, query included, is stored in ATTR_IASW_ACTION; init does nothing.
 */
package oracle.panama.xhtml.view.processors;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ExtraConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.util.XDKUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Visual XHTML Form Processor
 * handles absolization and IASW encoding of the form action URI
 * 
 */
public class VisualXHTMLFormProcessor extends AbstractViewProcessor
{
  /**
   * the instance for this Singelton
   */
  private static VisualXHTMLFormProcessor instance= new VisualXHTMLFormProcessor();

  /**
   * Get the reference to the implementation of this Singelton.
   * @return The instance of the VisualXHTMLFormProcessor within this VM
   */
  public static VisualXHTMLFormProcessor getInstance ()
  {
    return instance;
  }

  /**
   * Private constructor preventing instanciation of this class.
   */
  private VisualXHTMLFormProcessor()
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
    final String actionURI = source.getAttribute("action");
    final String base = source.getBaseURL();
    String absurl = XDKUtil.getInstance().normalizeBaseURL(base,actionURI);
    absurl = XDKUtil.getInstance().stripTrailerPath(absurl);
    final String iaswuri = IaswHrefProcessor.createIASWURI(context, source, target, "action", absurl);
    // Only the text after the first '?' is split, with pairs separated by '&' and each name
    // separated from its value by '='. For example, "a=1&b&c=" yields params a="1", b="" and c="".
    // Values are stored as they appear and are not URL-decoded here.
    final int index = iaswuri.indexOf('?');
    if(index > -1)
    {
      final String query = iaswuri.substring(index+1);
      if(query != null || query.length() > 0)
      {
        final StringTokenizer tokens = new StringTokenizer(query,"&");
        while(tokens.hasMoreTokens())
        {
          final String token = tokens.nextToken();
          final StringTokenizer pairs = new StringTokenizer(token,"=");
          // StringTokenizer skips empty tokens, so a pair made only of '=' characters yields no
          // name and is dropped. A pair like "=x" yields the name "x" with an empty value.
          if(!pairs.hasMoreTokens())
            continue;
          final String name = pairs.nextToken();
          String value;
          try{
            // Only the second token is kept, so "k=a=b" gives the value "a". When there is no
            // second token, NoSuchElementException gives the value "".
            value = pairs.nextToken();
          }catch(NoSuchElementException nsex){
            value = "";
          }
          addExtraParamChild(context,target,name,value);
        }
      }
    }

    setExtraAttribute(context,target,ExtraConstants.ATTR_IASW_ACTION,iaswuri);
  };

  /**
   * Each call appends a new param child to the element, so a name that repeats produces repeated
   * children in query order, each marked hidden with "true".
   */
  private void addExtraParamChild(AbstractViewRenderingContext context,
                                  XMLElement element,
                                  String name,
                                  String value)
    throws XFormsException
  {
    final Document doc = element.getOwnerDocument();
    final Element param = ViewUtil.createExtraElement(context,doc,ExtraConstants.TAG_PARAM);
    element.appendChild(param);
    setExtraAttribute(context,param,ExtraConstants.ATTR_NAME, name);
    setExtraAttribute(context,param,ExtraConstants.ATTR_VALUE, value);
    setExtraAttribute(context,param,ExtraConstants.ATTR_HIDDEN, "true");
  }
}
