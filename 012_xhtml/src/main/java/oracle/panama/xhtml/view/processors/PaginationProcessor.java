package oracle.panama.xhtml.view.processors;

import oracle.panama.xhtml.XDeliveryContextAttribute;
import oracle.panama.xhtml.XDevice;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;

import org.w3c.dom.NodeList;

/**
 * The Pagination Processor performs automatic page breaks in the source XHTML document.
 * NL/OL/UL lists are split between their list items, DIV elements are paginated
 * recursively.
 */
public class PaginationProcessor {
/**
 * Per-thread state lets the shared singleton paginate on several threads at once. init must run on
 * the same thread first; until then maxDocSize is 0 and autoPagination does nothing.
 */
private static ThreadLocal threadLocalStateInfo=new ThreadLocal(){
            protected synchronized Object initialValue() {
                return new StateInfo(); 
            }
};
   static final int BREAK_LIST = 1;
   static final int BREAK_DIV = 2;   
   private static PaginationProcessor instance = new PaginationProcessor ();   

   private PaginationProcessor () {                             
   }
   
   /**
    * @return the shared instance
    */
   public static PaginationProcessor getInstance() {
      return instance;      
   }

	
	public void init(AbstractViewRenderingContext context) {
	   ((StateInfo )threadLocalStateInfo.get()).init(context);
	}	
	
	/**
	 * Checks the length of the child elements against the maximum document size
	 * and inserts page breaks where the accumulated length reaches it.
	 * Oversized lists and divs are broken up inside as well.
	 */
	public void autoPagination(XFormsAbstractElement xe) {
	   StateInfo info = ((StateInfo )threadLocalStateInfo.get());

	   // A maxDocSize of 0 or less means no size limit is known, so nothing is broken.
	   if (avoidPageBreak(xe) || info.maxDocSize <= 0)
	       return;

	   NodeList nl = xe.getChildrenByTagName("*", "*");
       int nlen = nl.getLength();
       int cumulativeLength   = 0;
       for (int i=0; i<nlen; i++) {
     	   XFormsAbstractElement elem = (XFormsAbstractElement)nl.item(i); 

    	 int length = elem.getNodeLength();    	 	 
             // An element that alone reaches the limit is split inside if it is a list or div, and
             // gets a break before it.
             if (length >= info.maxDocSize) {
                 // Check for <ol>, <ul>, <div> and deal with those.                
         	   pageBreakInside(elem); // handle embedded ol, ul                                         
         	   pageBreakBefore(elem);  
               cumulativeLength = 0;
             } 
             else 
             {
                 // Example with maxDocSize 100 and lengths 40, 50, 30: totals 40 and 90, then 90 +
                 // 30 = 120 >= 100, so the third element starts a new page with a total of 30.
                 if (cumulativeLength + length >= info.maxDocSize) {
                    pageBreakBefore(elem);
                    cumulativeLength = 0;
                 }
              }
             // After a break the total restarts at this element's own length. An oversized element
             // therefore also forces a break before the next element.
             cumulativeLength += length;
       }
       return;
	}		
	
	boolean avoidPageBreak (XFormsAbstractElement elem) {
		String prop = elem.getCSSProperty("page-break-inside");
		if ((prop != "") && (prop == "avoid")) {
			// ignore pagination if set to "avoid"
     		return true;            	
     	 }
		return false;
	}
	
	void pageBreakInside (XFormsAbstractElement elem) {
		// Lists are split between their items, and divs recurse through autoPagination with the
		// same per-thread state. Other elements stay whole.
		switch (breakAble(elem)) {
      	   case BREAK_LIST:  
      		 breakList(elem);       
      		 break;
      	 
      	   case BREAK_DIV:
      	     autoPagination(elem);
      	     break;
       }
       return;
	}
	
	void breakList(XFormsAbstractElement elem) {
	   // Insert a manual break after every height_em list items.
	   StateInfo info = ((StateInfo )threadLocalStateInfo.get());	   

        NodeList listItems = elem.
           getChildrenByTagName("li", XFormsConstants.XHTML_NAMESPACE_URI);
        int itemCount = listItems.getLength();
        XFormsAbstractElement listItem;
        // Example with height_em 10, loffactor 5 and 23 items: index 10 leaves 13 items, so a
        // break follows item 10. Index 20 leaves 3, so no break, and index 30 ends the loop. A
        // height_em of 0 skips the loop, since index would never advance.
        int index = info.height_em;
        while (index != 0 && index < itemCount) {
           // Make a manual break only if more than loffactor items remain below it.
           if (itemCount - index > info.loffactor) {
              // index counts items, so item(index - 1) is the last item of the current page and
              // the break goes after it.
              listItem =  (XFormsAbstractElement) listItems.item(index - 1);
              listItem.setCSSProperty("page-break-after", "always");
           }
           index += info.height_em;
        }
      return;
	}
	
	int breakAble(XFormsAbstractElement elem) {
		String name = elem.getLocalName();
	    if (name == "nl" || name == "ol" || name == "ul")
	    	return BREAK_LIST;
	    else if (name == "div")
	    	return BREAK_DIV;
	    else
	       return 0;
	}
	
	void pageBreakBefore (XFormsAbstractElement elem) {	
		elem.setCSSProperty("page-break-before", "always"); 
	}	

	/**
	 * Utility method to get suggested maximum deck size for pagination of XForms form.
	 * @param context
	 * @return 80% of the device's MaxDocSize, or 0 if it is not available
	 */
   	 public static int getMaxDeckSize (AbstractViewRenderingContext context) {	   
        // Only paged delivery gets a limit; otherwise 0 is returned, which turns pagination off.
        if (context.isPaged()) {
        	XDevice xdevice = context.getXDevice();
   	        XDeliveryContextAttribute maxDocSizeAttr =
   	                    xdevice.getXDeliveryContextAttribute("MaxDocSize");

   	        if (null != maxDocSizeAttr) {
   	          String docSizeStr = maxDocSizeAttr.getString();
   	          int decksize = 0;

   	          try {
   	          	// A missing, non-numeric or non-positive MaxDocSize leaves decksize at 0, and the
   	          	// method returns 0.
   	          	decksize = Integer.parseInt(docSizeStr.trim());
   	          	} catch (Exception ignore) {}

   	          // reduce MaxDocSize by 20%
   	          if (decksize > 0) {
   	        	  // Example: 1400 gives 1120. The cast truncates, so a MaxDocSize of 1 gives 0,
   	        	  // which turns pagination off.
   	        	  return (int)(decksize * 0.80);  //80%
   	          }
   	        }
   	      }

   	      return 0;   
   	        
	 }	


	/**
	 * Holder for persistent state information (bound to ThreadLocal storage)
	 *
	 */
    public static class StateInfo 
    {
       boolean pagedMedia; // indicates whether the device is "paged" based on its "paged" media feature.
       int height_em; // device height in em
       int loffactor; // minimum number of list items that must remain after a break:
       // half of height_em, at least 3.
       int maxDocSize;

       public void init(AbstractViewRenderingContext context) {
         XDevice xdevice = context.getXDevice();
         pagedMedia = (xdevice.getMediaFeatureInteger("paged") != 0);
         // Rounded up to whole em, so 7.2 becomes 8.
         height_em = (int)Math.ceil(xdevice.getMediaFeatureLength
                                    ("device-height", "em"));
         // Example: height_em 10 gives 5, while height_em 6 or 0 gives the minimum of 3.
         loffactor = ((height_em / 2) > 3 ? (height_em / 2) : 3);	
     	 // Recomputed on every init, so each rendering on this thread uses the current device.
     	 maxDocSize = PaginationProcessor.getMaxDeckSize(context);
       }
     }    
}
