/*
 * Renders an element by running a chain of view processors around its children: prerender calls
 * each processor's process in list order, renderContent walks the children, and postrender calls
 * postProcess in reverse order. Child elements that pass every render criterion go to whatever
 * renderer the context's manager returns for their namespace and local name, so rendering recurses
 * down the tree; other child nodes are imported into the target document and appended to the
 * context's current element. Subclasses grow the chain in their constructors through the add
 * methods, which replace the arrays rather than editing them.
 */
package oracle.panama.xhtml.view.mp.chains;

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

public class MPBaseCopyProcessorChain extends XFormsBaseRenderer {
    
    /**
     * Starts as just the copy processor; subclass constructors append after it, because super()
     * runs before their own code.
     */
    ViewProcessor[] processors;
    /**
     * Starts with only the media query criterion; added criteria follow it.
     */
    RenderCriterion[] criteria;
    
    public MPBaseCopyProcessorChain() {
        super();
        
        RenderCriterion criteria[] = {
            MediaQueryCriterion.getInstance()
        };
        this.criteria = criteria;
        
        ViewProcessor processors[] = {
                CopyProcessor.getInstance()
        };
        this.processors =  processors;
    }

    /**
     * Processors see the element in array order, e.g. copy first, then namespace, then whatever
     * subclasses appended.
     */
    protected void prerender(XFormsRenderingContext context, RenderableNode node) throws XFormsException {
        for (int i = 0; i < processors.length; i++) {
            processors[i].process((AbstractViewRenderingContext)context, (XFormsAbstractElement)node);
        }
    }

    /**
     * The element's own start and end work happens in prerender and postrender; this step only
     * handles its children.
     */
    protected void renderContent(XFormsRenderingContext context, RenderableNode renderableNode) throws XFormsException {
        Node node = (Node)renderableNode;
        
        NodeList children = node.getChildNodes();
        
        AbstractViewRenderingContext viewContext = (AbstractViewRenderingContext)context;

        XMLDocument targetDoc  = viewContext.getTargetDocument();
        
        for (int i=0; i<children.getLength(); i++) {
            XMLNode testNode = (XMLNode)children.item(i);
            if (testNode.getNodeType() == Node.ELEMENT_NODE) {
                XFormsAbstractElement testElement = (XFormsAbstractElement)testNode;
                // A failing criterion drops the child element and its whole subtree from the
                // output.
                boolean shouldRender = testElementRender(viewContext,testElement);
                if (shouldRender) {
                    String nsURI = testElement.getNamespaceURI();
                    String localName = testElement.getLocalName();
                    // The renderer chosen here usually runs its own renderContent, which is how
                    // the walk descends the tree.
                    XFormsRenderer renderer = viewContext.getRendererManager().getRenderer(nsURI, localName);
                    renderer.render(viewContext, testElement);          
                }
            } else if (viewContext.isVisual()) {
              XMLNode  newnode  = ViewUtil.importNode(targetDoc, testNode);
              viewContext.getCurrentElement().appendChild(newnode);
            } else {
                // With deep set to false only the node itself is imported, per the DOM importNode
                // contract; for text and comment nodes the character data still comes along.
                XMLNode newnode = (XMLNode)targetDoc.importNode(testNode, false);
                viewContext.getCurrentElement().appendChild(newnode);
            }
        }
    }

    protected void postrender(XFormsRenderingContext context, RenderableNode node) throws XFormsException {
        int length = processors.length;
        int lastindex = length-1;
        // Reverse order pairs each postProcess with its process: with 8 processors lastindex is 7,
        // so i=0 calls index 7 and i=7 calls index 0.
        for (int i = 0; i < length; i++) {
            processors[lastindex-i].postProcess((AbstractViewRenderingContext)context, (XFormsAbstractElement)node);
          }
    }
    
    /**
     *  Add a view processor to the chain in order to
     *  implement new functionality "on the fly."
     */
    protected void addViewProcessor(ViewProcessor toAdd) {
        // Wraps the single processor so both add paths share the same copy logic.
        ViewProcessor[] anArray = new ViewProcessor[1];
        anArray[0] = toAdd;
        addViewProcessors(anArray);
    }

    /**
     *  Add a view processor to the chain in order to
     *  implement new functionality on the fly.
     */
    protected void addViewProcessors(ViewProcessor[] toAdd) {
        // Null or empty input leaves the chain unchanged and skips the copy.
        if (toAdd==null || toAdd.length==0) return;
        
        // Old entries keep their positions and new ones follow, e.g. 1 existing plus 6 added gives
        // length 7 with the new ones at indexes 1 to 6.
        int newLength = processors.length + toAdd.length;
        ViewProcessor[] newArray = new ViewProcessor[newLength];
        for (int i=0; i<processors.length; i++) {
            newArray[i] = processors[i];
        }
        for (int i=0; i<toAdd.length; i++) {
            newArray[processors.length+i] = toAdd[i];
        }
        processors = newArray;  
    }

    /**
     *  Add a render criterion for an element to the chain, determining whether 
     *  the element's content will be included in the renderering or not.
     */
    protected void addRenderCriterion(RenderCriterion toAdd) {
        RenderCriterion[] anArray = new RenderCriterion[1];
        anArray[0] = toAdd;
        addRenderCriteria(anArray);
    }
    
    /**
     *  Add render criteria for an element to the chain, determining whether 
     *  the element's content will be included in the renderering or not.
     */
    protected void addRenderCriteria(RenderCriterion[] toAdd) {
        // Same append rule as for processors: null or empty input is ignored, otherwise new
        // criteria go after the existing ones.
        if (toAdd==null || toAdd.length==0) return;
        
        int newLength = criteria.length + toAdd.length;
        RenderCriterion[] newArray = new RenderCriterion[newLength];
        for (int i=0; i<criteria.length; i++) {
            newArray[i] = criteria[i];
        }
        for (int i=0; i<toAdd.length; i++) {
            newArray[criteria.length+i] = toAdd[i];
        }
        criteria = newArray;
    }
        
    /**
     * Returns true only if every criterion passes, stopping at the first that fails; an empty
     * criteria array yields true.
     */
    protected boolean testElementRender(AbstractViewRenderingContext context, XFormsAbstractElement element) throws XFormsException {
        boolean criteriaPassed = true;
        boolean ok;
        for (int j = 0; j < criteria.length; j++) {
            ok = criteria[j].test(context,element);
            if (!ok) {
                criteriaPassed = false;
                break;
            }
        }
        return criteriaPassed;
    }
}
