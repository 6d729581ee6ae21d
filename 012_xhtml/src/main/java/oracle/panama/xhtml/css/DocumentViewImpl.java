/*
 * Serves as a document's view and stylesheet source for CSS resolution, built from a rendering
 * context. The constructor takes the device, source document, media type and user-agent stylesheet
 * from the context. getDefaultView creates one ViewCSSImpl on first call and gives it the device
 * stylesheet when there is one. The stylesheet list is also created lazily and holds only sheets
 * added through addStyleSheet, because addStyleSheets does nothing.
 */
package oracle.panama.xhtml.css;

import oracle.panama.xhtml.XDevice;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.css.DocumentCSS;
import org.w3c.dom.stylesheets.StyleSheet;
import org.w3c.dom.stylesheets.StyleSheetList;
import org.w3c.dom.views.AbstractView;
import org.w3c.dom.views.DocumentView;

public class DocumentViewImpl implements DocumentView, DocumentCSS
{
    private AbstractView defaultView;
    private XMLDocument sourceDoc;
    private String mediaType;
    private CSSStyleSheet userAgentStyleSheet;
    private XDevice device;

    public DocumentViewImpl(AbstractViewRenderingContext context)
    {
      device = context.getXDevice();
      sourceDoc = context.getSourceDocument();
      mediaType = device.getMediaType();

      userAgentStyleSheet = device.getCSSStyleSheet();
    }

    public AbstractView getDefaultView()
    {
        if (defaultView == null)
        {
          // The view is created once and reused, so every later call returns the same instance.
          defaultView = new ViewCSSImpl(this, device);

          if (userAgentStyleSheet != null)
            ((ViewCSSImpl)defaultView).setUserAgentStyleSheet(userAgentStyleSheet);
        }

        return defaultView;
    }

    private org.apache.batik.css.DOMStyleSheetList styleSheets;

    public StyleSheetList getStyleSheets()
    {
        if (styleSheets == null)
        {
            styleSheets = new org.apache.batik.css.DOMStyleSheetList();

            // Because addStyleSheets is empty, nothing from the source document is added here.
            addStyleSheets(sourceDoc);
        }

        return styleSheets;
    }

    private void addStyleSheets(org.w3c.dom.Node n)
    {
        // We can simply ignore this for the moment!
    }

    public void addStyleSheet(StyleSheet ss)
    {
        // Sheets may be added before getStyleSheets is ever called; the list is then already
        // present, and the scan of the source document is skipped.
        if (styleSheets == null)
            styleSheets = new org.apache.batik.css.DOMStyleSheetList();

        styleSheets.append(ss);
    }

    public CSSStyleDeclaration getOverrideStyle(Element eltArg, String pseudoEltArg)
    {
        // No override styles are supplied for any element.
        return null;
    }
}
