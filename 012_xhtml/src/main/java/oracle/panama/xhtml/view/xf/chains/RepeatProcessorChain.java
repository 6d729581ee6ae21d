/*
 * Renders a repeat over the node list it references, limited by the repeat's start index and
 * number. Positions are one-based, and the range ends before endIndex, which is the node count
 * plus one, or start plus number capped at that. In visual mode only start and end attributes are
 * written and the children are rendered once with index 0. Otherwise one repeat block per position
 * is appended and the children are rendered into it, while the repeat properties' index is set to
 * that position. The original index and the repeat context suffix are restored after both paths.
 */
package oracle.panama.xhtml.view.xf.chains;

import java.util.Stack;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.panama.xhtml.view.processors.UICollectionPropertiesProcessor;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.doc.RepeatProperties;
import oracle.xml.xforms.doc.ui.XFormsUIRepeatElement;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.RenderableNode;
import oracle.xml.xforms.view.XFormsRenderingContext;

import org.w3c.dom.NodeList;

/**
 * Repeat processor chain.
 */
public class RepeatProcessorChain
    extends BaseProcessorChain {

    public RepeatProcessorChain() {
        super();
        addViewProcessor(UICollectionPropertiesProcessor.getInstance());
    }

    protected void renderContent(
        XFormsRenderingContext context,
        RenderableNode node)
        throws XFormsException {

        XFormsUIRepeatElement     repeat = (XFormsUIRepeatElement)node;
        AbstractViewRenderingContext viewContext = (AbstractViewRenderingContext)context;
        XMLDocument viewDoc = viewContext.getTargetDocument();
        XMLElement  currentElement = viewContext.getCurrentElement();
        NodeList children = ViewUtil.getReferencedNodeList(context, repeat);
        // With no referenced list the bound stays 0, so a start index of 1 or more produces no
        // blocks.
        int adjustedChildCount = 0;
        if (children != null) {
            // The extra one turns the one-based count into an exclusive bound: three nodes give 4.
            adjustedChildCount =  children.getLength() + 1;
        }    

        RepeatProperties properties = repeat.getRepeatProperties();

        int originalIndex = properties.getIndex();
        int startIndex = properties.getStartIndex();
        int endIndex = -1;
        int number = properties.getNumber();
        // A number of -1 means no limit. Example: start 2, number 5 and three nodes give 7, which
        // is capped to 4, so positions 2 and 3 are rendered.
        if (number == -1) {
            endIndex = adjustedChildCount;
        } else {
            endIndex = startIndex + number;
            if (endIndex > adjustedChildCount) endIndex = adjustedChildCount;
        }

        // The stack is shared through the context with enclosing and nested repeats and itemsets,
        // and it is created on first use.
        Stack repeatContextStack = (Stack)context.getProperty(ViewConstants.REPEAT_CONTEXT_STACK);
        String repeatContextSuffix = (String)context.getProperty(ViewConstants.REPEAT_CONTEXT_SUFFIX);
        if (repeatContextStack == null) {
            repeatContextStack = new Stack();
            context.setProperty(ViewConstants.REPEAT_CONTEXT_STACK, repeatContextStack);
        }

        //if visual mode, we won't iterate through the nodes,
        //just through the indices.  We only set the start and end
        //index in the new document
        if (viewContext.isVisual()) {
            ViewUtil.setExtraAttribute(viewContext, currentElement, "start", String.valueOf(startIndex));
            ViewUtil.setExtraAttribute(viewContext, currentElement, "end", String.valueOf(endIndex));
            repeatContextStack.push(new Integer(0));
            super.renderContent(context, node);
            repeatContextStack.pop();
        } else {
            // The suffix grows by one separator per nesting level; each block then adds its
            // zero-based index.
            String newRepeatContextSuffix = repeatContextSuffix;
            if (newRepeatContextSuffix == null) {
                newRepeatContextSuffix = ViewConstants.REPEAT_SUFFIX_SEPARATOR;
            }
            else {
                newRepeatContextSuffix += ViewConstants.REPEAT_SUFFIX_SEPARATOR;
            }

            for (int i = startIndex; i < endIndex; i++) {
                // Position 2 becomes index 1 on the stack and in the suffix, so both are
                // zero-based.
                int internalI = i-1;
                repeatContextStack.push(new Integer(internalI));
                context.setProperty(ViewConstants.REPEAT_CONTEXT_SUFFIX, newRepeatContextSuffix + internalI);

                // While a block renders, the repeat's index points at that block's position; the
                // original index is put back after the loop.
                properties.setIndex(i);

                //Create a block element for each item to house
                //the instantiated content.
                XMLElement repeatBlock = (XMLElement)ViewUtil.createExtraElement(viewContext, viewDoc, ViewConstants.REPEAT_BLOCK);
                ViewUtil.setExtraAttribute(viewContext, repeatBlock, ViewConstants.NUMBER, String.valueOf(i));
                // The number attribute holds the absolute position, and index holds the position
                // within the window: with start 2, the first block has number 2 and index 1.
                ViewUtil.setExtraAttribute(viewContext, repeatBlock, "index", String.valueOf(i-startIndex+1));
                currentElement.appendChild(repeatBlock);

                // Marks the block whose position equals the index the repeat had before rendering
                // began.
                if (i==originalIndex) {
                    ViewUtil.setExtraAttribute(viewContext, repeatBlock, ViewConstants.CURRENTINDEX, ViewConstants.TRUE);
                }

                // Making the block the current element sends the rendered children into it;
                // popping afterwards returns to the repeat's element.
                viewContext.pushCurrentElement(repeatBlock);
                super.renderContent(context, node);
                viewContext.popCurrentElement();
                repeatContextStack.pop();
            }
        }

        // Runs after both paths, so later rendering sees the original index and the enclosing
        // suffix.
        properties.setIndex(originalIndex);
        context.setProperty(ViewConstants.REPEAT_CONTEXT_SUFFIX, repeatContextSuffix);
    }
}
