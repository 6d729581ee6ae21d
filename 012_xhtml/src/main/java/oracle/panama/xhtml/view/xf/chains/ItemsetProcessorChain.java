/*
 * Renders an itemset by expanding the node list it references. In visual mode it writes start and
 * end attributes on the current target element and renders the children once with repeat index 0.
 * Otherwise it builds one item element per referenced node, sets its value from the first value
 * child and its selected flag from the select element stored in the context, and renders the
 * itemset's children inside it. Around each rendering a zero-based index is pushed on the shared
 * repeat context stack and popped afterwards; the non-visual path also extends the repeat context
 * suffix and restores it at the end.
 */
package oracle.panama.xhtml.view.xf.chains;

import java.util.Stack;
import java.util.Vector;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.panama.xhtml.view.criteria.NoValueCopyRenderCriterion;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.ui.XFormsUIItemsetElement;
import oracle.xml.xforms.doc.ui.XFormsUISelectionElement;
import oracle.xml.xforms.doc.ui.XFormsUIValueElement;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.RenderableNode;
import oracle.xml.xforms.view.XFormsRenderingContext;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ItemsetProcessorChain
 */
public class ItemsetProcessorChain
  extends BaseProcessorChain {

    public ItemsetProcessorChain() {
        super();
        addRenderCriterion(NoValueCopyRenderCriterion.getInstance());
    }

    protected void renderContent(
        XFormsRenderingContext context,
        RenderableNode node)
        throws XFormsException {
            
            AbstractViewRenderingContext viewContext = (AbstractViewRenderingContext)context;
            XFormsUIItemsetElement itemset = (XFormsUIItemsetElement)node;
            
            if (viewContext.isVisual()) {

                // A null or empty node list returns before any attribute is written or the stack
                // is touched.
                NodeList nodeList = ViewUtil.getReferencedNodeList(context, itemset);
                if (nodeList == null) {
                    // no node-set bound to this itemset
                    return;
                }
    
                int itemCount = nodeList.getLength();
                if (itemCount == 0) {
                    // no items in itemset
                    return;
                }

                XMLElement currentElement = viewContext.getCurrentElement();
                // With three referenced nodes, start is "1" and end is "4".
                ViewUtil.setExtraAttribute(viewContext, currentElement, "start", String.valueOf(1));
                ViewUtil.setExtraAttribute(viewContext, currentElement, "end", String.valueOf(itemCount + 1));

                // The stack lives in the context so that nested repeats and itemsets share it; it
                // is created on first use.
                Stack repeatContextStack = (Stack)viewContext.getProperty(ViewConstants.REPEAT_CONTEXT_STACK);
                if (repeatContextStack == null) {
                    repeatContextStack = new Stack();
                    viewContext.setProperty(ViewConstants.REPEAT_CONTEXT_STACK, repeatContextStack);
                }
                // Children render with index 0, and popping afterwards leaves the stack as the
                // enclosing repeat expects it.
                repeatContextStack.push(new Integer(0));
                super.renderContent(viewContext, node);
                repeatContextStack.pop();
                return;
            }


            XFormsUIValueElement valueElement = null;
            NodeList nlist = itemset.getChildNodes();
            // Only the first value child is used; if there is none, items get no value attribute.
            for (int ii = 0; ii < nlist.getLength(); ii++) {
                Node testNode = nlist.item(ii);
                if (testNode instanceof XFormsUIValueElement) {
                    valueElement = (XFormsUIValueElement)testNode;
                    break;
                }
            }


            String itemsetPrefix = itemset.getPrefix();
            // A prefix such as "xf" becomes "xf:" and is placed before the item name; with no
            // prefix the item name is used unqualified.
            if (itemsetPrefix != null && itemsetPrefix.length() != 0) {
                itemsetPrefix = itemsetPrefix + ":";
            }
            else {
                itemsetPrefix = "";
            }

            NodeList nodeList = ViewUtil.getReferencedNodeList(context, itemset);
            if (nodeList == null) {
                // no node-set bound to this itemset
                return;
            }

            // These early returns happen before the suffix property changes, so there is nothing
            // to restore on these paths.
            int itemCount = nodeList.getLength();
            if (itemCount == 0) {
                // no items in itemset
                return;
            }

            Stack repeatContextStack = (Stack)viewContext.getProperty(ViewConstants.REPEAT_CONTEXT_STACK);
            String repeatContextSuffix = (String)viewContext.getProperty(ViewConstants.REPEAT_CONTEXT_SUFFIX);
            if (repeatContextStack == null) {
                repeatContextStack = new Stack();
                viewContext.setProperty(ViewConstants.REPEAT_CONTEXT_STACK, repeatContextStack);
            }
            // With no enclosing suffix, item i gets the separator followed by i; inside an
            // enclosing suffix S it gets S, the separator, and then i.
            String newRepeatContextSuffix = repeatContextSuffix;
            if (newRepeatContextSuffix == null) {
                newRepeatContextSuffix = ViewConstants.REPEAT_SUFFIX_SEPARATOR;
            }
            else {
                newRepeatContextSuffix += ViewConstants.REPEAT_SUFFIX_SEPARATOR;
            }

            for (int i = 0; i < itemCount; i++) {
                // The pushed index is zero-based and matches the number at the end of the suffix.
                repeatContextStack.push(new Integer(i));
                String suffixToUse = newRepeatContextSuffix + i;
                viewContext.setProperty(ViewConstants.REPEAT_CONTEXT_SUFFIX, suffixToUse);

                XMLElement item = (XMLElement)viewContext.getTargetDocument().createElementNS(XFormsConstants.XFORMS_NAMESPACE_URI, itemsetPrefix + XFormsConstants.ITEM);
                // The copy is taken after the push, so it includes this item's index, and the
                // stored value is evaluated for this item.
                Vector toPass = ViewUtil.getRepeatContextStackCopy(viewContext);
                if (valueElement != null) {
                    String value = valueElement.getStorageValue(toPass);
                    ViewUtil.setExtraAttribute(viewContext, item, ViewConstants.VALUE, value);
                }
                // The item is appended and then made the current element, so the children rendered
                // below end up inside it; it is popped after they are rendered.
                viewContext.getCurrentElement().appendChild(item);
                viewContext.pushCurrentElement(item);

                // set selected
                XFormsUISelectionElement selection = (XFormsUISelectionElement)viewContext.getProperty(ViewConstants.SELECT_ELEMENT);
                toPass = ViewUtil.getRepeatContextStackCopy(viewContext);
                boolean selected = selection.isSelected(itemset.getUniqueId(), toPass);
                if (selected) {
                    ViewUtil.setExtraAttribute(viewContext, item, XFormsConstants.SELECTED, XFormsConstants.TRUE);
                }
                else {
                    ViewUtil.setExtraAttribute(viewContext, item, XFormsConstants.SELECTED, XFormsConstants.FALSE);
                }

                // Renders the itemset's own children once for each item.
                super.renderContent(viewContext, node);

                viewContext.popCurrentElement();
                repeatContextStack.pop();
            }
        // Puts back the enclosing suffix, which may be null, after all items are done.
        viewContext.setProperty(ViewConstants.REPEAT_CONTEXT_SUFFIX, repeatContextSuffix);

        return;
    }
}
