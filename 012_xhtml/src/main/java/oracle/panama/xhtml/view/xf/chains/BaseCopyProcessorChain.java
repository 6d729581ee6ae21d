/*
 * Runs a list of view processors around an element's rendering and copies or dispatches the
 * element's children into the target document. prerender calls each processor's process in array
 * order, and postrender calls postProcess in reverse order, so the last processor added is the
 * first to finish. renderContent walks the child nodes: each element child is rendered by the
 * renderer found for its namespace and local name, but only if it passes every render criterion;
 * other nodes are imported and appended to the context's current target element. Subclass
 * constructors grow the processor and criterion arrays through the add methods.
 */
package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.RenderCriterion;
import oracle.panama.xhtml.view.ViewProcessor;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.panama.xhtml.view.criteria.MediaQueryCriterion;
import oracle.panama.xhtml.view.processors.CopyProcessor;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.RenderableNode;
import oracle.xml.xforms.view.XFormsBaseRenderer;
import oracle.xml.xforms.view.XFormsRenderer;
import oracle.xml.xforms.view.XFormsRenderingContext;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base XForms processor chain superclass.
 */
public class BaseCopyProcessorChain
    extends XFormsBaseRenderer {

    /**
     * Run in array order by prerender and in reverse by postrender; the add methods replace this
     * array with a longer copy rather than changing it in place.
     */
    ViewProcessor[] processors;
    /**
     * An element child is rendered only if it passes all of these; the array starts with the media
     * query criterion, and subclasses append more.
     */
    RenderCriterion[] criteria =  new RenderCriterion[] {MediaQueryCriterion.getInstance()};

    /**
     * Each instance gets its own array that starts with the copy processor, so subclass
     * constructors must call super before appending theirs.
     */
    public BaseCopyProcessorChain() {
        processors = new ViewProcessor[] {CopyProcessor.getInstance()};
    }

    protected void prerender(
        XFormsRenderingContext context,
        RenderableNode node)
        throws XFormsException {

        // The context must be an AbstractViewRenderingContext and the node an
        // XFormsAbstractElement, or the casts throw ClassCastException.
        for (int i = 0; i < processors.length; i++) {
            processors[i].process((AbstractViewRenderingContext)context, (XFormsAbstractElement) node);
        }
    }

    protected void renderContent(
        XFormsRenderingContext context,
        RenderableNode node)
        throws XFormsException {

        NodeList children = ((Node)node).getChildNodes();
        AbstractViewRenderingContext ctx = (AbstractViewRenderingContext)context;
        XMLDocument newdoc = ctx.getTargetDocument();
        int len = children.getLength();
        for (int i=0; i<len; i++) {
            // The length is read once before the loop, and each child is handled in document
            // order.
            XMLNode testNode = (XMLNode)children.item(i);
            int nodetype = testNode.getNodeType();
            // Element children are cast to XFormsAbstractElement, so every element child here must
            // be one.
            if (nodetype == Node.ELEMENT_NODE ) {
                //test the criteria for this element to see if it should be rendered
                if (testElementRender(ctx, (XFormsAbstractElement)testNode)) {
                    XFormsRenderer renderer = context.getRendererManager().getRenderer(testNode.getNamespaceURI(), testNode.getLocalName());
                    renderer.render(context, (XFormsAbstractElement)testNode);
                }
            } else if (ctx.isVisual()) {
                // Text and other non-element nodes go through ViewUtil.importNode in visual mode;
                // otherwise the standard DOM importNode with deep set to false copies only the
                // node itself.
                XMLNode newnode = ViewUtil.importNode(newdoc, testNode);
                ctx.getCurrentElement().appendChild(newnode);
            } else {
                XMLNode newnode = (XMLNode)newdoc.importNode(testNode, false);
                ctx.getCurrentElement().appendChild(newnode);
            }
        }

    }

    protected void postrender(
        XFormsRenderingContext context,
        RenderableNode node)
        throws XFormsException {

        int length = processors.length;
        int lastindex = length - 1;

        // With processors [copy, namespace, xml-base], postProcess runs on xml-base, then
        // namespace, then copy, which mirrors the prerender order.
        for (int i = 0; i < length; i++) {
            processors[lastindex - i].postProcess((AbstractViewRenderingContext)context, (XFormsAbstractElement) node);
        }
    }

    /**
     *  Adds a processor to the chain.
     */
    protected void addViewProcessor(ViewProcessor toAdd) {
        ViewProcessor[] anArray = new ViewProcessor[] {toAdd};
        addViewProcessors(anArray);
    }

    /**
     *  Add an array of processors to the chain.
     */
    protected void addViewProcessors(ViewProcessor[] toAdd) {
        // A null or empty argument leaves the chain unchanged.
        if (toAdd == null || toAdd.length == 0) {
            return;
        }
        // With 8 processors already present and 4 added, the new array has 12 slots and the new
        // ones land at indices 8 to 11, after the existing ones.
        int newLength = processors.length + toAdd.length;
        ViewProcessor[] newArray = new ViewProcessor[newLength];
        for (int i = 0; i < processors.length; i++) {
            newArray[i] = processors[i];
        }
        for (int i = 0; i < toAdd.length; i++) {
            newArray[processors.length+i] = toAdd[i];
        }
        processors = newArray;
    }
    
    /**
     *  Adds a render criterion to the chain.
     */
    protected void addRenderCriterion(RenderCriterion toAdd) {
        RenderCriterion[] anArray = new RenderCriterion[] {toAdd};
        addRenderCriteria(anArray);
    }

    /**
     *  Add an array of render criteria to the chain.
     */
    protected void addRenderCriteria(RenderCriterion[] toAdd) {
        if (toAdd == null || toAdd.length == 0) {
            return;
        }
        // Works like addViewProcessors: existing criteria keep their places and the new ones go at
        // the end.
        int newLength = criteria.length + toAdd.length;
        RenderCriterion[] newArray = new RenderCriterion[newLength];
        for (int i = 0; i < criteria.length; i++) {
            newArray[i] = criteria[i];
        }
        for (int i = 0; i < toAdd.length; i++) {
            newArray[criteria.length+i] = toAdd[i];
        }
        criteria = newArray;
    }

    /**
     *  Test the criterion associated with this element to see if processing and, by extension, 
     *  rendering should proceed.
     */
    protected boolean testElementRender(AbstractViewRenderingContext context, XFormsAbstractElement element) throws XFormsException {
        boolean criteriaPassed = true;
        // Stops at the first criterion that fails, so later criteria are not tested for that
        // element.
        for (int j = 0; j < criteria.length; j++) {
            if (!criteria[j].test(context, element)) {
                criteriaPassed = false;
                break;
            }
        }
        return criteriaPassed;
    }


}
