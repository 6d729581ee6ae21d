package oracle.panama.xhtml.view.processors;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ExtraConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.action.XFormsActionLoadElement;
import oracle.xml.xforms.doc.model.XFormsSubmissionElement;
import oracle.xml.xforms.doc.ui.XhtmlAElement;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.Node;

/**
 * Generates absolute URLs for links, submissions and load actions.
 */
public class AbsHrefProcessor extends AbstractViewProcessor
{
  /**
   * Property key under which init stores this processor's per-render ContextItem on the rendering
   * context.
   */
  public static final Class KEY = loadClass("oracle.panama.xhtml.view.processors.AbsHrefProcessor");

  public static final String BEGIN_SCRIPT = "%value ";

  /**
   * Single shared instance. Per-render state lives in the ContextItem on the context, not in this
   * object.
   */
  private static AbsHrefProcessor instance = new AbsHrefProcessor();

  public static AbsHrefProcessor getInstance()
  {
    return instance;
  }

  private AbsHrefProcessor() { }

  /**
   * Must run before process, which casts the KEY property without a null check.
   */
  public void init(AbstractViewRenderingContext context) throws XFormsException
  {
    ContextItem item = new ContextItem();
    context.setProperty(KEY, item);
  }

  public void process(AbstractViewRenderingContext context, XFormsAbstractElement source)
    throws XFormsException
  {
    // Only the non-visual pass records ids and rewrites URLs.
    if (context.isVisual()) return;

    XMLElement target = context.getCurrentElement();

    String id = target.getAttribute("id");
    // Every element with a non-empty id is recorded. A later element with the same id replaces the
    // earlier entry.
    if (id != null && id.length() > 0)
    {
      ContextItem item = (ContextItem) context.getProperty(KEY);
      item.idMap.put(id, target);
    }

    // Elements of other types fall through with the default attribute name "href".
    String href = null, attributeToReplace = "href";

    if (source instanceof XhtmlAElement) // for HREF
    {
      Vector repeatStack = ViewUtil.getRepeatContextStackCopy(context);
      Node ref = ((XhtmlAElement) source).getReferencedNode(repeatStack);
      if (ref != null) {
        // an element node contributes its text, other nodes their value
        if (ref.getNodeType() == Node.ELEMENT_NODE) {
          href = ((XMLNode)ref).getText();
        } else {
          href = ref.getNodeValue();
        }
      }
      attributeToReplace = "href";
    }
    else if (source instanceof XFormsSubmissionElement) // for Submit: resolved value
    {
      href = source.getAttribute(XFormsConstants.ACTION);
      attributeToReplace = XFormsConstants.ACTION;
    }
    else if (source instanceof XFormsActionLoadElement) // delegate by using xml:base
    {
      href = source.getAttribute(XFormsConstants.RESOURCE);
      attributeToReplace = XFormsConstants.RESOURCE;
      // Load actions also carry the current xml:base as an extra attribute, so the base stays
      // available for resolving the resource.
      URL base = (URL) context.getProperty("xml:base");
      if (base != null) {
        String baseString = base.toExternalForm();
        ViewUtil.setExtraAttribute(context, target, ExtraConstants.ATTR_BASE, baseString);
      }
    }

    // Falls back to a plain href attribute when the type-specific value is missing or empty.
    if (href == null || href.length() == 0) {
      href = source.getAttribute("href");
    }

    if (href != null && href.length() > 0)
    {
      String abshref = createAbsURL(context, href, null);
      
      // Either adds the absolute URL as an extra attribute and keeps the original, or overwrites
      // the original attribute.
      if (!context.getInPlaceURLAnnotation())
      {
        ViewUtil.setExtraAttribute(context, target, ExtraConstants.ATTR_ABS_HREF, abshref);
      }
      else
      {
        // put the expanded url in place of the original attribute
        ViewUtil.setAttribute(context, target, attributeToReplace, abshref);
      }
      
      // Fragment links are recorded by bare id, so "#top" adds "top" to targetedSet.
      if (href.startsWith("#"))
      {
        ContextItem item = (ContextItem) context.getProperty(KEY);

        String targetId = href.substring(1);
        item.targetedSet.add(targetId);
      }
    }
  }

  /**
   * annotates an element with an absolute URI -- suitable both for href and src.
   * @param context rendering context used
   * @param element element to be annotated
   * @param base base URL used for resolving relative URIs
   * @param attrName attribute name like: src, href.
   * @throws XFormsException thown if an error occurs.
   */
  public static void annotateAbsURI(
    AbstractViewRenderingContext context,
    XMLElement element,
    URL base,
    java.lang.String attrName
    ) throws XFormsException
  {
    // The extra attribute is named "abs" plus attrName, so "src" becomes "abssrc". Missing or
    // empty values leave the element untouched.
    String attrValue = element.getAttribute(attrName);

    if (attrValue != null && attrValue.length() > 0)
    {
      String absattr = createAbsURL(context, attrValue, base);

      if (!context.getInPlaceURLAnnotation())
      {
        ViewUtil.setExtraAttribute(context, element, "abs"+attrName, absattr);
      }
      else
      {
        // convert in place:
        ViewUtil.setAttribute(context, element, attrName, absattr);
      }       
    }
  }
    
  /**
   * Creates an absolute URI from input and base, if the path in the URI is not already absolute.
   * Note that the check vs. absolute url is done only by testing
   * whether the notation includes a colon.
   * @param context can be null, if a passed base URL is specified
   * @param url Url supplied.
   * @param passed_base URL as a base of a remote address, or null
   */
  private static String createAbsURL(
    AbstractViewRenderingContext context,
    String url,
    URL passed_base)
    throws XFormsException
  {
    String absurl;

    // Empty, script-prefixed, fragment-only and colon-containing values are returned unchanged.
    // Any colon counts as absolute, so "a/b?x=1:2" is never resolved.
    if (url == null || url.length() == 0)
    {
      absurl = url;
    }
    else if (url.startsWith(AbsHrefProcessor.BEGIN_SCRIPT))
    {
      absurl = url;
    }
    else if (url.startsWith("#"))
    {
      absurl = url;
    }
    else if (url.indexOf(':') > -1)
    {
      absurl = url;
    }
    else
    {
      // this url is relative, create an absolute url
      URL base = null;
      // A passed base takes precedence over the context's xml:base. context is only read when no
      // base is passed.
      if (passed_base != null)
        base = passed_base;
      else
        base = (URL) context.getProperty("xml:base");
      
      URL absurlURL;
      try
      {
        // Base ".../app/page.xml" with "img/a.gif" gives ".../app/img/a.gif". With a null base a
        // relative value throws MalformedURLException, which surfaces as XFormsException.
        absurlURL = new URL(base, url);
      }
      catch (MalformedURLException ex)
      {
        throw new XFormsException(ex.getLocalizedMessage());
      }

      absurl = absurlURL.toExternalForm();
    }

    return absurl;
  }

  /**
   * Turns ClassNotFoundException into an Error, so the static initialisation of KEY fails at class
   * load.
   */
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Per-render state: ids referenced by "#id" links, and a map from id to the view element
   * carrying it.
   */
  public static class ContextItem
  {
    public HashSet targetedSet;
    public HashMap idMap;

    public ContextItem()
    {
      targetedSet = new HashSet();
      idMap = new HashMap();
    }
  }
}
