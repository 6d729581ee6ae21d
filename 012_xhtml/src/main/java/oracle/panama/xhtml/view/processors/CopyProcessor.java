/*
 * Copies each source view element into the target document, appends the copy under the context's
 * current element and pushes it so that children nest inside it, and pops it again in postProcess;
 * process and postProcess must therefore run in pairs to keep that stack balanced. Visual copies
 * are annotated for repeats and select ownership, while non-visual copies get their XForms
 * attributes replaced by values evaluated against the current repeat indices. In paged visual
 * output the CSS page-break properties split the output onto new pages by rebuilding the open
 * element chain. Per-thread StateInfo holds the page-break-avoid flag and node and a grid width,
 * and init must reset it before each rendering.
 */
package oracle.panama.xhtml.view.processors;

import java.util.Stack;
import java.util.Vector;

import oracle.panama.xhtml.XDevice;
import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.ViewElement;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsAttr;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class CopyProcessor extends AbstractViewProcessor {

    /**
     * Per-thread state lets the single shared instance serve concurrent renderings; each thread
     * gets a fresh StateInfo on its first get.
     */
    private static ThreadLocal threadLocalStateInfo = new ThreadLocal() {
        protected synchronized Object initialValue() {
            return new StateInfo();
        }
    };

    private static CopyProcessor instance = new CopyProcessor();

    private CopyProcessor() {
    }

    public static CopyProcessor getInstance() {
        return instance;
    }

    /**
     * Clears this thread's page-break and width state so nothing carries over from a previous
     * rendering on the same thread.
     */
    public void init(AbstractViewRenderingContext context) throws XFormsException {
        StateInfo st = (StateInfo)threadLocalStateInfo.get();
        st.init();
    }

    // do what is necessary when a new page is generated
    void createNewPage(AbstractViewRenderingContext context) {

        // Starts a new page by recursively popping the current-element stack up to body, then
        // rebuilding the chain on the way back with shallow clones. Example: with body>div>p
        // current, p and div are popped, a div clone is appended to body and pushed, then a p
        // clone is appended to it and pushed, leaving the old div intact and p' as the current
        // element.
        XMLElement e = context.getCurrentElement();
        // return if current element is body
        if (e.getLocalName() == XFormsConstants.BODY)
            return;

        // otherwise, go one level up
        context.popCurrentElement();
        // Recursing before cloning recreates the ancestors outermost first, so each clone has its
        // parent's clone to attach to.
        createNewPage(context);

        // The shallow clone keeps attributes but no children, and the id is dropped so the new
        // page does not repeat the original element's id.
        XMLElement clone = (XMLElement)e.cloneNode(false);
        if (clone.hasAttributeNS(null, "id"))
            clone.removeAttributeNS(null, "id");
        
        // add copy of current element to the new page
        XMLElement cnode = context.getCurrentElement();
        // After the recursion the current element is body or the parent's clone pushed one level
        // up.
        cnode.appendChild(clone);

        // and make this the current element in the new page
        context.pushCurrentElement(clone);
    }

    /**
     * Breaks before the element when page-break-before is always or auto, and records the element
     * when page-break-inside is avoid.
     */
    void pageBreak(AbstractViewRenderingContext context, XFormsAbstractElement xe) {
        
        StateInfo info = (StateInfo)threadLocalStateInfo.get();

        String page_break_before = xe.getCSSProperty("page-break-before");
        if (page_break_before == "always" || page_break_before == "auto")
            createNewPage(context);
        // check to see if "page-break-inside" is set to avoid or not
        String page_break_inside = xe.getCSSProperty("page-break-inside");
        // While this flag is set, process skips page-break checks for every later element until
        // postProcess of the recorded element clears it.
        if (page_break_inside == "avoid") {
            info.avoid_page_break = true;
            info.avoid_page_break_node = xe;
        }
    }

    /**
     * Walks from elem itself up through its element ancestors and returns the nearest select or
     * select1, or null once a parent is not an XMLElement.
     */
    XMLElement findSelect(XMLElement elem) {
        if (elem == null) 
            return null;
        
        String lname = elem.getLocalName();
        if ((lname == XFormsConstants.SELECT) ||
            (lname == XFormsConstants.SELECT1)) {
            return elem;
        } else
            return findSelect(elem.getParentNode() instanceof XMLElement ? (XMLElement)elem.getParentNode() : null);
    }

    public void process(AbstractViewRenderingContext context, XFormsAbstractElement element) throws XFormsException {
        XMLDocument doc = context.getTargetDocument();

        XDevice device = context.getXDevice();

        // The tty media type is handled on the visual path even when the context itself is not
        // visual.
        boolean visual = context.isVisual() || device.isMediaType("tty");

        XMLElement newelem = (XMLElement) ViewUtil.createCopy(element, doc, false, visual);

        if (visual) {

            ViewElement ve = (ViewElement) newelem;

            // A non-empty repeat context stack means this element is being rendered inside a
            // repeat.
            Stack stack = (Stack)context.getProperty(ViewConstants.REPEAT_CONTEXT_STACK);

            if (stack != null && stack.size() > 0)
                ve.setInsideRepeat();

            if (XFormsConstants.XFORMS_NAMESPACE_URI.equals(ve.getNamespaceURI())) {
                String localName = ve.getLocalName();
                // Item and itemset copies are linked to the nearest select or select1 above the
                // current element, that is, among the target-side copies already pushed.
                if ( (localName == XFormsConstants.ITEMSET) || (localName == XFormsConstants.ITEM) ) {
                    XMLElement currelem = context.getCurrentElement();
                    ViewElement select = (ViewElement)findSelect(currelem);
                    ve.setSelectElement(select);
                }
            }

            // Page breaks are checked only in paged media and only while no enclosing element has
            // page-break-inside avoid active.
            StateInfo info = (StateInfo)threadLocalStateInfo.get();            

            // check to see if paged media is supported, and if so if "avoid" is not set for page-break-inside
            if (context.isPaged() && !info.avoid_page_break)
                pageBreak(context, element);

            XMLElement currelem = context.getCurrentElement();
            // With no current element, the copy becomes the target document's root.
            if (currelem == null) doc.appendChild(newelem); else currelem.appendChild(newelem);
            context.pushCurrentElement(newelem);

            // Runs after the copy is attached, because isTopGrid walks the copy's parents.
            widthAnnotation(context, ve);

        } else {
            // Non-visual path: each XFormsAttr is re-evaluated as XPath with the current repeat
            // indices, and the copy's attribute is overwritten only when the evaluated value
            // differs.
            NamedNodeMap nodeMap = element.getAttributes();

            for (int i = 0; i < nodeMap.getLength(); i++) {
                Node node = nodeMap.item(i);
                if (node instanceof XFormsAttr) {
                    XFormsAttr attr = (XFormsAttr) node;

                    String qname = attr.getQualifiedName();
                    String lname = attr.getLocalName();
                    String ns = attr.getNamespaceURI();

                    // A fresh copy of the repeat stack is taken for each attribute.
                    Vector indices = ViewUtil.getRepeatContextStackCopy(context);
                    String xvalue = attr.getXPathValue(indices);

                    String value = newelem.getAttributeNS(ns, lname);

                    if (!xvalue.equals(value)) {
                        newelem.setAttributeNS(ns, qname, xvalue);
                    }
                }
            }

            XMLElement currelem = context.getCurrentElement();
            if (currelem == null) doc.appendChild(newelem); else currelem.appendChild(newelem);
            context.pushCurrentElement(newelem);
        }
    }

    public void postProcess(AbstractViewRenderingContext context, XFormsAbstractElement element) throws XFormsException {
        
        // Only context.isVisual() is tested here, so a non-visual tty rendering takes the plain
        // pop branch.
        if (context.isVisual()) {
            ViewElement curelem = (ViewElement)context.getCurrentElement();
            StateInfo info = (StateInfo)threadLocalStateInfo.get();


            // When a width was recorded and this element is a grid, the width is written on it and
            // on every enclosing grid.
            if (info.setWidth) {
                String display = curelem.getCSSProperty("display");
                if (display == "grid")
                    setGridWidth(curelem, info.width);
            }

            // Popping before the page-break-after check rebuilds the new page from the parent
            // chain, so this element stays on the old page.
            context.popCurrentElement();            

            // check to see if paged media is supported, and if so if "avoid" is not set for page-break-inside
            if (context.isPaged()) {
                // Inside an avoid region only the recorded element itself breaks after and clears
                // the flag; page-break-after on its descendants is ignored.
                if (info.avoid_page_break) {
                    // if this node is the same as avoid_page_break_node, that means we now need to
                    // look for page-break-after and treat it appropriately
                    if (info.avoid_page_break_node == element) {
                        pageBreakAfter(context, element);
                        info.avoid_page_break = false;
                    }
                } else { // if "avoid" is not set, simply look for page-break-after and treat it appropriately
                    pageBreakAfter(context, element);
                }
            }
        } else
            context.popCurrentElement();
    }

    private void pageBreakAfter(AbstractViewRenderingContext context, XFormsAbstractElement element){
        String page_break_after = element.getCSSProperty("page-break-after");
        if ((page_break_after == "always") || (page_break_after == "auto"))
            createNewPage(context);
    }

    /**
     * For a grid with no grid ancestor, stores its width and sets setWidth when that width is
     * non-empty. For a grid-cell with a width, only sets setWidth, keeping the stored grid width,
     * which may be "" and then becomes 100% in setGridWidth.
     */
    void widthAnnotation(AbstractViewRenderingContext context, ViewElement ve) {
        
        StateInfo info = (StateInfo)threadLocalStateInfo.get();

        String display = ve.getCSSProperty("display");
        if (display == "grid") {
            if (isTopGrid((XMLElement)ve.getParentNode())) {
                info.width = getWidth(ve);
                if ("".equals(info.width))
                    info.setWidth = false;
                else
                    info.setWidth = true;
            }
        } else if (display == "grid-cell") {
            String width = getWidth(ve);
            if (!"".equals(width))
                info.setWidth = true;
        }
    }

    /**
     * Walks from e up through its ViewElement ancestors and sets a width attribute on each one
     * whose display is grid; an empty width becomes "100%".
     */
    private void setGridWidth(XMLElement e, String gridwidth) {
        if ((e == null) || (!(e instanceof ViewElement)))
            return;
        else {
            ViewElement ve = (ViewElement)e;
            if (ve.getCSSProperty("display") == "grid") {
                ve.setAttributeNS(null, "width", "".equals(gridwidth)?"100%":gridwidth);
            }
            setGridWidth(e.getParentNode() instanceof XMLElement ? (XMLElement)e.getParentNode() : null, gridwidth);
        }
    }

    /**
     * Prefers the CSS width, then the width attribute, else "". Example: style width 50% and
     * attribute 200 give "50%"; neither gives "".
     */
    private String getWidth(XMLElement e) {
        if ((e == null) || (!(e instanceof ViewElement)))
            return "";
        else {
            ViewElement ve = (ViewElement)e;
            String style_width = ve.getCSSProperty("width");
            if (null != style_width && "" != style_width) return style_width;

            String width = ve.getAttributeNS(null, "width");
            if (width != null && !"".equals(width)) return width;

            return "";
        }
        
    }

    /**
     * Returns true when no ViewElement from e upward has display grid; the walk stops at the first
     * non-ViewElement.
     */
    private boolean isTopGrid(XMLElement e) {
        if ((e == null) || (!(e instanceof ViewElement))) 
            return true;
        else {            
            ViewElement ve = (ViewElement)e;
            if (ve.getCSSProperty("display") == "grid") 
                return false;
            else
                return isTopGrid(e.getParentNode() instanceof XMLElement ? (XMLElement)e.getParentNode() : null);
        }
        
    }

    /**
     * Per-thread state: the avoid flag and the element that set it, plus the stored grid width and
     * whether postProcess should apply it.
     */
    public static class StateInfo {
        boolean avoid_page_break;
        XMLElement avoid_page_break_node;
        boolean setWidth;
        String width;
        
        public void init() {
            this.avoid_page_break = false;
            this.avoid_page_break_node = null;
            this.width = "";
            this.setWidth = false;
        }
    }
}
