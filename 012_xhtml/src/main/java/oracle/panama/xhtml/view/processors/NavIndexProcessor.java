package oracle.panama.xhtml.view.processors;

import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

public class NavIndexProcessor extends AbstractViewProcessor 
{
  /** the singleton instance of this processor */
  private static NavIndexProcessor instance = new NavIndexProcessor();

  /** private constructor to ensure that this class is a singleton */
  private NavIndexProcessor()
  {
  }

  /** factory method for the singleton instance */
  public static NavIndexProcessor getInstance()
  {
    return instance;
  }
  
  /**
   * An empty navindex is always written, so the attribute is present but carries no index.
   */
  public  void process(AbstractViewRenderingContext context, XFormsAbstractElement element) 
    throws XFormsException
  {
 
    // Like the other annotations, it is skipped in the visual pass.
    if (context.isVisual()) return;
    
    XMLElement currentViewElement =context.getCurrentElement();
    // no internal navindex currently 
    String navindex = "";
    ViewUtil.setExtraAttribute(context,
                               currentViewElement,
                               XFormsConstants.NAVINDEX, 
                               navindex);
   }
}
