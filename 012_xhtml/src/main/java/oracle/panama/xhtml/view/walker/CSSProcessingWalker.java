/*
 * Walks the source document element by element, gathering author style sheets from link and style
 * elements into a shared document view, then computing each element's style and caching a chosen
 * subset of its properties on the element. acceptNode turns a flag on at html or body elements and
 * off at head, and process only computes styles while that flag is on, though it registers style
 * sheets for every element. Within process, cacheStyle must run before cacheStyleProperties, which
 * reads the style just stored and compares it with the parent's cached style. For a body element
 * in a visual, paged context, pagination is run afterwards.
 */
package oracle.panama.xhtml.view.walker;

import java.net.URL;
import java.util.Iterator;

import oracle.panama.xhtml.css.BatikElementAdapter;
import oracle.panama.xhtml.css.CSSParser;
import oracle.panama.xhtml.css.DocumentViewImpl;
import oracle.panama.xhtml.css.ValueFactoryMapImpl;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.processors.PaginationProcessor;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;

import org.apache.batik.css.CSSDocumentHandler;
import org.apache.batik.css.CSSOMReadOnlyStyleDeclaration;
import org.apache.batik.css.CSSOMStyleDeclaration;
import org.apache.batik.css.CSSOMStyleSheet;
import org.apache.batik.css.DOMMediaList;
import org.apache.batik.css.value.ValueFactoryMap;
import org.w3c.css.sac.Parser;
import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;
import org.w3c.dom.css.ViewCSS;
import org.w3c.dom.traversal.NodeFilter;

public class CSSProcessingWalker extends AbstractProcessingWalker
{
  boolean m_headEncountered;
  /**
   * Set by acceptNode and read by process; false until an html or body element is accepted, and
   * false again after a head element.
   */
  boolean process_css = false;
  /**
   * Taken from the context's offline flag property in the constructor; when true,
   * cacheStyleProperties keeps only display and the _orcl properties.
   */
  boolean offline = false;
  AbstractViewRenderingContext m_context;
  /**
   * Collects every style sheet loaded by loadAuthorStyleSheet and supplies the default view that
   * computes styles in cacheStyle.
   */
  DocumentViewImpl m_docView;
  Parser m_parser;
  /**
   * Shared by the style sheets built here and by the element adapters used to compute styles.
   */
  ValueFactoryMap m_valueFactoryMap;

  public CSSProcessingWalker(AbstractViewRenderingContext context)
  {
    super();
    m_context = context;
    m_docView = new DocumentViewImpl(context);
    m_parser = new CSSParser();
    m_valueFactoryMap = new ValueFactoryMapImpl(
                             CSSDocumentHandler.createParser());
    m_headEncountered = false;
    // A missing property leaves the walker online.
    Boolean offline_flag = (Boolean) context.getProperty(ViewConstants.OFFLINE_FLAG);
    if ((offline_flag != null) && offline_flag.booleanValue())
    {
      this.offline = true;
    }
  }

  public short acceptNode(Node n)
  {
    if (n instanceof Element)
    {
      String lname = n.getLocalName();
      if ((lname == "body") || (lname == "html"))
      {
        process_css = true;
      }
      else if (lname == "head")
      {
        process_css = false;
      }
    }
    // Every node is accepted; only elements change the flag, so text and other nodes keep the
    // current state.
    return NodeFilter.FILTER_ACCEPT;
  }

  public void process(Element e)
  { 
    XFormsAbstractElement xfae = (XFormsAbstractElement)e; 
    // Runs before the flag check so link and style elements in the head still add their sheets to
    // m_docView before later elements compute their styles.
    loadAuthorStyleSheet(xfae);
    if(process_css == true)
    {
      // Order matters: cacheStyleProperties reads the style that cacheStyle just stored and
      // returns at once if it is null.
      cacheStyle(xfae);
      cacheStyleProperties(xfae);
      if(m_context.isVisual())
      {
        if(m_context.isPaged())
        {
          if((xfae.getLocalName() == "body"))
          {
            // The pagination processor is a shared instance, so it is initialised with this
            // context before each use.
            PaginationProcessor page = PaginationProcessor.getInstance();
            page.init(m_context);
             //update the pagination info for xad
            page.autoPagination(xfae);
          }
        }
      }
    }

  }

  public void postProcess(Element e)
  {
  }

  /**
   * load embedded and link href css references.
   */
  protected void loadAuthorStyleSheet(XFormsAbstractElement element)
  {
    Document doc = m_context.getSourceDocument();
    String tagName = element.getTagName();
    String relAttr = element.getAttributeNS(null, "rel");
    String typeAttr = element.getAttributeNS(null, "type");
    if ("link".equals(tagName) && "stylesheet".equals(relAttr)
        && "text/css".equals(typeAttr)
        && element.hasAttributeNS(null, "href"))
    {
      String hrefAttr = element.getAttributeNS(null, "href");
      URL href;
      try
      {
        // Resolves the href against the context's base URI; if that throws, the raw attribute text
        // is used as the sheet location instead.
        href = new URL(m_context.getBaseURI(), hrefAttr);
      }
      catch (Exception ex)
      {
        href = null;
      }
      hrefAttr = (href != null) ? href.toExternalForm() : hrefAttr;
      String titleAttr = element.getAttributeNS(null, "title");
      String mediaAttr = element.getAttributeNS(null, "media");
      // An absent media attribute gives an empty string here, which yields an empty media list.
      DOMMediaList mediaList = createMediaList(mediaAttr);
      CSSOMStyleSheet css =
          new CSSOMStyleSheet(doc, null, hrefAttr, titleAttr, mediaList, 
                              null, m_valueFactoryMap, m_parser);
      try
      {
        // A parse failure is printed and the sheet dropped, so neither the element nor the
        // document view gets it.
        CSSDocumentHandler.parseStyleSheet(css, hrefAttr);
      }
      catch (DOMException ex)
      {
        ex.printStackTrace(System.out);
        css = null;
      }

      if (css != null)
      {
        element.setCSS(css);
        m_docView.addStyleSheet(css);
      }
    }
    // This will be a style element with a type attribute with "text/css" value
    else if ("style".equalsIgnoreCase(tagName) && "text/css".equals(typeAttr))
    {
      // Concatenates the data of all character-data children in order, including comments; element
      // children are skipped.
      StringBuffer styleBody = new StringBuffer();
      Node node = element.getFirstChild();
      while (node != null)
      {
        if (node instanceof CharacterData)
        {
          styleBody.append(((CharacterData)node).getData());
        }
        node = node.getNextSibling();
      }

      // The sheet's location is the document's base URI, or empty if there is none.
      String href = "";
      URL base = m_context.getBaseURI();

      if (base != null)
      {
        href = base.toExternalForm();
      }

      String title = element.getAttributeNS(null, "title");
      // Unlike the link case, a style element without a media attribute gets a null media list
      // rather than an empty one.
      DOMMediaList mediaList = null;

      if (element.hasAttributeNS(null, "media"))
      {
        String mediaAttr = element.getAttributeNS(null, "media");
        mediaList = createMediaList(mediaAttr);
      }

      CSSOMStyleSheet css =
          new CSSOMStyleSheet(doc, null, href, title, mediaList, 
                              null, m_valueFactoryMap, m_parser);

      try
      {
        css.appendRules(styleBody.toString());
      }
      catch (DOMException ex)
      {
        ex.printStackTrace(System.out);
        css = null;
      }

      if (css != null)
      {
        element.setCSS(css);
        m_docView.addStyleSheet(css);
      }
    }
  }

  /**
   * A media list of the comma-separated media queries of a media attribute, each one medium.
   */
  private static DOMMediaList createMediaList(String media)
  {
    DOMMediaList mediaList = new DOMMediaList();
    // The pattern only matches commas not followed by a closing parenthesis before any opening
    // one, so commas inside parentheses stay in their query; for example "screen, print" gives the
    // media screen and print, and blank pieces such as the middle of "screen,,print" are dropped.
    for (String query : media.split(",(?![^(]*\\))"))
    {
      if (query.trim().length() > 0)
      {
        mediaList.appendMedium(query.trim());
      }
    }
    return mediaList;
  }

  /*
    * Caches current element's computed style on the element.
    */
  private void cacheStyle(XFormsAbstractElement node)
  {
    CSSStyleDeclaration sd = null;
    BatikElementAdapter eltAdapter = new BatikElementAdapter(
                                             node, m_valueFactoryMap);
    // Computes the cascaded style for the element through an adapter, with an empty
    // pseudo-element; a rule result is unwrapped to its declaration, and null is cached when no
    // style is computed.
    ViewCSS view = (ViewCSS)m_docView.getDefaultView();
    CSSStyleDeclaration style =
      view.getComputedStyle(eltAdapter, "");
    if (style != null)
    {
      if (style instanceof CSSStyleRule)
      {
        sd = ((CSSStyleRule)style).getStyle();
      }
      else if (style instanceof CSSStyleDeclaration)
      {
        sd = style;
      }
    }
    node.setStyle(sd);
    return;
  }

  /**
   * Keep the style properties defined at current node.
   */
  private void cacheStyleProperties(XFormsAbstractElement source)
  {
    final CSSStyleDeclaration sd = (CSSStyleDeclaration)source.getStyle();
    if (sd == null)
    {
      return;
    }

    String pName, pValue;
    // The parent's cached style serves as the inherited baseline; it stays null when the parent
    // has no style or is neither an element nor the document.
    Node parent = source.getParentNode();
    CSSStyleDeclaration sdParent = null;
    XFormsAbstractElement parentElem;
    XFormsDocument parentDoc;
    if (parent instanceof XFormsAbstractElement)
    {
      parentElem = (XFormsAbstractElement)parent;
      sdParent = (CSSStyleDeclaration)parentElem.getStyle();
    }
    else if (parent instanceof XFormsDocument)
    {
      parentDoc = (XFormsDocument)parent;
      sdParent = (CSSStyleDeclaration)parentDoc.getStyle();
    }

    // Each property set in the element's declaration is visited; values are interned so the
    // identity comparisons below and in isAnnotateAlways match equal text.
    for (Iterator it = getIterator(sd); it.hasNext();)
    {
      pName = (String)it.next();
      pValue = sd.getPropertyValue(pName).intern();

      final boolean shouldAddStyle;
      if (offline)
      {
        // Offline markup only keeps the "_orcl" properties and display.
        shouldAddStyle = pName != null &&
          (pName.startsWith("_orcl") || pName == "display");
      }
      else
      {
        shouldAddStyle = isAnnotateAlways(source, pName, pValue, sdParent);
      }

      if (shouldAddStyle)
      {
        // It should be added to element's inner cache.
        source.setCSSProperty(pName, pValue);
      }
    }

    // Add some properties to the private cache for grid cells,
    // table cells and form labels
    String lname = source.getLocalName();
    String ns = source.getNamespaceURI();
    String nsi = (ns == null) ? "" : ns;
    // The condition groups as grid-cell display, or td/th in the XHTML namespace, or a label in
    // the XForms namespace; these elements get the twelve listed properties copied whether or not
    // the loop above kept them.
    if ((source.getCSSProperty("display") == "grid-cell")
        || ((lname == "td") ||
            (lname == "th"))
        && (nsi == ViewConstants.XHTML_NS_URI)
        || (lname == XFormsConstants.LABEL)
        && (nsi == ViewConstants.XFORMS_NS_URI))
    {
      setCssProperty(source, "vertical-align");
      setCssProperty(source, "text-align");
      setCssProperty(source, "text-decoration");
      setCssProperty(source, "text-transform");
      setCssProperty(source, "font-family");
      setCssProperty(source, "font-size");
      setCssProperty(source, "font-style");
      setCssProperty(source, "font-variant");
      setCssProperty(source, "font-weight");
      setCssProperty(source, "background-color");
      setCssProperty(source, "white-space");
      setCssProperty(source, "color");
    }
    return;
  }

  private void setCssProperty(XFormsAbstractElement source,
                              String property)
  {
    CSSStyleDeclaration sd = (CSSStyleDeclaration)source.getStyle();
    // Values equal to the unset marker are skipped, so this method never stores a _null entry.
    String pValue = sd.getPropertyValue(property).intern();
    if (pValue != "_null")
    {
      source.setCSSProperty(property, pValue);
    }
    return;
  }

  // The names of the properties set in the declaration, in its order.
  Iterator getIterator(CSSStyleDeclaration decl)
  {
    java.util.List names = new java.util.ArrayList();
    for (int i = 0; i < decl.getLength(); i++)
      names.add(decl.item(i));
    return names.iterator();
  }

  /**
   * Certain properties get annotated no matter whether they differ or not
   * from their inherited values. These are display and some (border, margin,
   * padding, text-indent) only if they are set to some actual values.
   * name and value are CSS property name and value
   */
  private boolean isAnnotateAlways(XFormsAbstractElement elem,
                                   String name, String value,
                                   CSSStyleDeclaration sdParent)
  {
    CSSStyleDeclaration sd = (CSSStyleDeclaration)elem.getStyle();

    if (sd == null)
    {
      return false;
    }

    //Skip all unset ("_null") values.
    if (value == "_null")
    {
      return false;
    }

    // Display and the grid and label-side properties are kept for any set value.
    if ((name == "display") ||
        (name == "_orcl-grid-cells") ||
        (name == "_orcl-grid-cellspan") ||
        (name == "_orcl-label-side"))
    {
      return true;
    }
    else if ((name == "border-top-style") ||
             (name == "border-left-style") ||
             (name == "border-right-style") ||
             (name == "border-bottom-style") ||
             (name == "page-break-before") ||
             (name == "page-break-inside") ||
             (name == "page-break-after"))
    {
      return true;

    }
    else if ((name == "margin-top") ||
             (name == "margin-bottom") ||
             (name == "margin-left") ||
             (name == "margin-right") ||
             (name == "padding-top") ||
             (name == "padding-bottom") ||
             (name == "padding-left") ||
             (name == "padding-right") ||
             (name == "text-indent"))
    {
      // Zero lengths are dropped: "0", "0px" and "0.0em" match the pattern and give false, while
      // "5px" or "0.5em" do not match and are kept.
      return !value.matches("0+(\\.0*)?[a-zA-Z%]*");

    }
    else if ((name == "border-left-color") ||
               (name == "border-left-width"))
    {
      // A border color or width is kept only when the same side's border style is set and is
      // neither none nor hidden; for example border-left-width 2px with border-left-style none
      // gives false.
      String style = sd.getPropertyValue("border-left-style").intern();
      return ((style != null) && (style != "_null") &&
              (style != "none") && (style != "hidden"));

    }
    else if ((name == "border-right-color") ||
               (name == "border-right-width"))
    {
      String style = sd.getPropertyValue("border-right-style").intern();
      return ((style != null) && (style != "_null") &&
              (style != "none") && (style != "hidden"));

    }
    else if ((name == "border-top-color") ||
               (name == "border-top-width"))
    {
      String style = sd.getPropertyValue("border-top-style").intern();
      return ((style != null) && (style != "_null") &&
              (style != "none") && (style != "hidden"));

    }
    else if ((name == "border-bottom-color") ||
               (name == "border-bottom-width"))
    {
      String style = sd.getPropertyValue("border-bottom-style").intern();
      return ((style != null) && (style != "_null") &&
              (style != "none") && (style != "hidden"));
    }
    else
    { //other styles depends on stylesheet
      // Any other property is kept when there is no parent style, or when its value differs from
      // the parent's value for the same name; color red under a red parent is dropped, under a
      // blue parent kept.
      if ((sdParent != null) &&
          (value != sdParent.getPropertyValue(name).intern()) || (sdParent == null))
      {
        return true;
      }
      return false;
    }
  }


}
