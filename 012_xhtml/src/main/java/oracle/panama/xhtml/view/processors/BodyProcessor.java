/*
 * Groups a visual rendering's body content into extra:page elements, then numbers those pages and,
 * when output is paged, assigns decks. process opens a page element under the current element and
 * pushes it, so the content rendered next lands inside it. postProcess must run afterwards to pop
 * that page, because it then reads the body as the current element. postProcess also stamps device
 * form-factor attributes on the body and hands the body to the grid processor and the expand
 * annotator. Both methods skip non-visual contexts.
 */
package oracle.panama.xhtml.view.processors;

import oracle.panama.xhtml.XDeliveryContextAttribute;
import oracle.panama.xhtml.XDevice;
import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.doc.ViewElement;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.NodeList;

/**
 * This class annotates the body element with pages.
 * It first groups the elements into pages, and then in its
 * postProcess method numbers the pages and calculates decks.
 */
public class BodyProcessor extends AbstractViewProcessor
{
  /**
   * Single shared instance; the fields of this class hold nothing per render, and all working
   * state lives on the context and the target document.
   */
  private static BodyProcessor instance = new BodyProcessor();

  private BodyProcessor() {}

  public static BodyProcessor getInstance()
  {
    return instance;
  }

  public void process(AbstractViewRenderingContext context, XFormsAbstractElement element)
  throws XFormsException
  {
    if (!context.isVisual())
    {
      return;
    }

    XMLElement curelem = context.getCurrentElement();

    XMLElement page = (XMLElement) curelem.getOwnerDocument().createElementNS(
      ViewConstants.EXTRA_NS_URI, "extra:page");
    curelem.appendChild(page);
    // The pushed page stays current until postProcess pops it, so each body child rendered in
    // between is appended to the page rather than to the body.
    context.pushCurrentElement(page);
  }


  public void postProcess(AbstractViewRenderingContext context, XFormsAbstractElement element)
    throws XFormsException
  {
    if (!context.isVisual())
    {
      return;
    }

    // Pops the page pushed in process, which makes the body the current element again for the
    // steps below.
    context.popCurrentElement();
    
    addFormFactor(context);
        
    XMLElement body = context.getCurrentElement();

    NodeList nl = body.getChildrenByTagName("page", ViewConstants.EXTRA_NS_URI);
    int nlen = nl.getLength();
    int counter = 0;
    int pagenum = 1;
    int deck = 1;
    // Deck capacity, measured in the same summed node lengths that pagelen collects below.
    int maxDeckSize = PaginationProcessor.getMaxDeckSize(context);

    for (int i = 0; i < nlen; i++)
    {
      XMLElement page = (XMLElement) nl.item(i);
      // In non-paged mode this is the only attribute written, and pages are numbered 1, 2, 3 in
      // document order.
      page.setAttributeNS(null, "page", String.valueOf(pagenum));

      if (context.isPaged())
      {
        NodeList pl = page.getChildrenByTagName("*", "*");
        int plen = pl.getLength();
        // A page with no child elements, or with a single child and only whitespace text, is
        // dropped. The continue skips pagenum++, so the next page that is kept takes this number.
        if ((plen==0) || ((plen==1) && (page.getText().trim().length()==0))) {
          body.removeChild(page);
          continue;
        }
        int pagelen = 0;
  
        for (int j = 0; j < plen; j++)
        {
          // Every child of a page must be a ViewElement here. Children with no XForms element
          // behind them add nothing to the page length.
          ViewElement ve = (ViewElement) pl.item(j);
          XFormsAbstractElement xe = ve.getXFormsElement();
          if (xe != null)
          {
            pagelen += xe.getNodeLength();
          }
        }
  
        counter += pagelen;
        // With maxDeckSize 100 and page lengths 60, 50 and 30, counter first reaches 60 (deck 1).
        // It then reaches 110, which opens deck 2 and restarts counter at 50, and finally 80
        // (still deck 2). A first page longer than the limit stays in deck 1.
        if (counter >= maxDeckSize)
        {
          // only increment deck if this is not the first page
          if (pagenum > 1)
          {
            deck++;
          }
          counter = pagelen;
        }
  
        page.setAttributeNS(null, "deck", String.valueOf(deck));
        page.setAttributeNS(null, "pagelength", String.valueOf(pagelen));
  
        pagenum++;
      }
      else
      {
        pagenum++;
      }
    }
    
    // 1) Replace nested/pseudonested grid with simple grid structure.
    // 2) process grid property; has to be done only for the top grid.
    try
    {  
      XhtmlGridProcessor gp = XhtmlGridProcessor.getInstance();
      gp.init(context.getXDevice());
      gp.flattenNestedGrid(body); // apply on all grid
      gp.processGridProperty(body); // apply on top grid only
      
      // Run the expand/collapse walker.
      ExpandAnnotator expandAnnotator = ExpandAnnotator.getInstance();
      expandAnnotator.expandAnnotation(body);
      expandAnnotator.firstControl(body);
    }
    catch (Exception ex)
    {
      // Any failure in the grid or expand steps is rethrown as an XFormsException, with the
      // original exception kept as its cause.
      throw new XFormsException(ex.getLocalizedMessage(), ex);
    }   
    
  }

    /**
     * Writes device metrics onto the current element, which is the body when called from
     * postProcess. Pixel sizes are truncated by the int cast, while em sizes are rounded up, so
     * 15.2em becomes 16.
     */
    void addFormFactor(AbstractViewRenderingContext context) 
    {
        XMLElement ce = context.getCurrentElement();
        
        XDevice xdevice = context.getXDevice();
                           
        int width = (int) xdevice.getMediaFeatureLength("device-width", "px");
        int height = (int) xdevice.getMediaFeatureLength("device-height", "px");
        int width_em = (int) Math.ceil(xdevice.getMediaFeatureLength("device-width", "em"));
        int height_em = (int) Math.ceil(xdevice.getMediaFeatureLength("device-height", "em"));
        
        // A number from 0 to 64000, drawn anew on each call.
        int random = (int) Math.ceil(Math.random() * 64000);
        
        XDeliveryContextAttribute softkeys = xdevice.getXDeliveryContextAttribute("NumberOfSoftKeys");
        // If the device has no soft-key data, the attribute is written with an empty value.
        String keys = (softkeys == null) ? "" : softkeys.getString();
        
        XDeliveryContextAttribute percent_width = xdevice.getXDeliveryContextAttribute("WidthSupportsPercentage");
        // A device that does not report this attribute is treated as supporting percentage widths,
        // so use-absolute-width is written only when the device reports false.
        boolean p_width = (percent_width == null) ? true : percent_width.getBoolean();

        
        ce.setAttributeNS(ViewConstants.EXTRA_NS_URI, ViewConstants.EXTRA_NS_PREFIX_KEY + ":emwidth", String.valueOf(width_em));
        ce.setAttributeNS(ViewConstants.EXTRA_NS_URI, ViewConstants.EXTRA_NS_PREFIX_KEY + ":pxwidth", String.valueOf(width));
        ce.setAttributeNS(ViewConstants.EXTRA_NS_URI, ViewConstants.EXTRA_NS_PREFIX_KEY + ":emheight", String.valueOf(height_em));
        ce.setAttributeNS(ViewConstants.EXTRA_NS_URI, ViewConstants.EXTRA_NS_PREFIX_KEY + ":pxheight", String.valueOf(height));
        ce.setAttributeNS(ViewConstants.EXTRA_NS_URI, ViewConstants.EXTRA_NS_PREFIX_KEY + ":random", String.valueOf(random));
        ce.setAttributeNS(ViewConstants.EXTRA_NS_URI, ViewConstants.EXTRA_NS_PREFIX_KEY + ":softkeys", keys);
        
        if (!p_width) {
          ce.setAttributeNS(ViewConstants.EXTRA_NS_URI, ViewConstants.EXTRA_NS_PREFIX_KEY + ":use-absolute-width", "true");
        }
        
        if (context.isPaged())
        {
          ce.setAttributeNS(ViewConstants.EXTRA_NS_URI, ViewConstants.EXTRA_NS_PREFIX_KEY + ":paged", "true");
        }
    }
}
