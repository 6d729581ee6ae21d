/*
 * Renders an XF/XC element by wrapping its children in a chain of view processors. `prerender`
 * runs each processor's `process` in array order, and `renderContent` renders each element child
 * that passes every render criterion while hiding the rest. `postrender` then runs `postProcess`
 * in reverse order. Subclasses grow or shrink the chain through the add and remove methods, as the
 * shown subclasses do in their constructors. These methods replace the `processors` and `criteria`
 * arrays with new copies rather than editing them.
 */
package oracle.panama.xhtml.view.xfxc.chains;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.RenderCriterion;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewProcessor;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.panama.xhtml.view.processors.AbsHrefProcessor;
import oracle.panama.xhtml.view.processors.CSSViewProcessor;
import oracle.panama.xhtml.view.processors.CurrentElementProcessor;
import oracle.panama.xhtml.view.processors.MediaStyleProcessor;
import oracle.panama.xhtml.view.processors.MobileScripletsProcessor;
import oracle.panama.xhtml.view.processors.NamespaceProcessor;
import oracle.panama.xhtml.view.processors.XMLBaseProcessor;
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
 * A class that acts as a processor chain and a renderer for XF/XC namespace elements.
 */
public class XFXCBaseProcessorChain extends XFormsBaseRenderer 
{
  
  /**
   * Each chain object holds its own array, but the entries come from `getInstance()` and can be
   * shared across chains. Additions are appended after these seven.
   */
  ViewProcessor[] processors = { CurrentElementProcessor.getInstance(),
                                 NamespaceProcessor.getInstance(),
                                 XMLBaseProcessor.getInstance(),
                                 AbsHrefProcessor.getInstance(),
                                 MobileScripletsProcessor.getInstance(),
                                 MediaStyleProcessor.getInstance(),
                                 CSSViewProcessor.getInstance() };
  /**
   * Empty by default, so `testElementRender` returns true and every element child is rendered.
   */
  RenderCriterion[] criteria = {};

  public XFXCBaseProcessorChain()
  {
  }
  
  /**
   * The casts require an `AbstractViewRenderingContext` and an `XFormsAbstractElement`; any other
   * type throws a `ClassCastException` before a processor runs.
   */
  protected void prerender(XFormsRenderingContext context, RenderableNode node) 
     throws XFormsException
  {
    for (int i = 0; i < processors.length; i++)
    {
      processors[i].process((AbstractViewRenderingContext)context, (XFormsAbstractElement)node);
    }
  }

  protected void renderContent(XFormsRenderingContext context, RenderableNode renderableNode) 
     throws XFormsException
  {

    // Only element children are handled below; text, comment and other node types are skipped
    // without being rendered or hidden.
    Node node = (Node) renderableNode;
    NodeList children = node.getChildNodes();

    AbstractViewRenderingContext viewContext = (AbstractViewRenderingContext)context;
    viewContext.getTargetDocument();           

    for (int i = 0; i < children.getLength(); i++)
    {
      // Every child is cast to `XMLNode` before its type is checked, so all children must be
      // `XMLNode` instances.
      XMLNode testNode = (XMLNode) children.item(i);

      if (testNode.getNodeType() == Node.ELEMENT_NODE)
      {
        XFormsAbstractElement testElement = (XFormsAbstractElement)testNode;
        // A child that fails any criterion is not rendered but stays in the tree.
        boolean shouldRender = testElementRender(viewContext, testElement);
        if(shouldRender)
        {
          // get the namespace and local name of this node
          String nsURI = testElement.getNamespaceURI();
          String localName = testElement.getLocalName();
    
          // Looks up the renderer by namespace URI and local name. When it is another chain,
          // rendering recurses into that child's own processors and children.
          XFormsRenderer renderer = viewContext.getRendererManager().getRenderer(nsURI, localName);
          renderer.render(viewContext, testElement);
        }
        else
        {
          // Hides the failing child through its style attribute instead of removing it, so the
          // element stays in the target document.
          ViewUtil.setAttribute((AbstractViewRenderingContext)context, testElement, ViewConstants.ATTR_STYLE, ViewConstants.VALUE_DISPLAY_NONE);
        }
      }
    }
  }

  protected void postrender(XFormsRenderingContext context, RenderableNode node) 
     throws XFormsException
  {
    int length = processors.length;
    int lastindex = length -1;
    
    for (int i = 0; i < length; i++)
    {
      // Walks indexes from `lastindex` down to 0; with seven processors, `i=0` runs index 6 and
      // `i=6` runs index 0. The reverse of `prerender` lets processors unwind their state in
      // nesting order.
      processors[lastindex-i].postProcess((AbstractViewRenderingContext)context, (XFormsAbstractElement)node);
    }
  }
  
  /**
   * Wraps the single processor in an array so growth follows the same append path. It ends up last
   * in the prerender order.
   */
  protected void addViewProcessor(ViewProcessor toAdd)
  {
    ViewProcessor[] anArray = { toAdd };
    addViewProcessors(anArray);
  }
  
  protected void removeViewProcessor(ViewProcessor toRemove)
  {
    if (toRemove == null)
      return;

    // Builds a copy one slot shorter that keeps every entry not identical (by reference) to
    // `toRemove`. A null argument leaves the chain unchanged.
    ViewProcessor[] newArray = new ViewProcessor[processors.length - 1];
    
    for (int i = 0, j = 0; i < processors.length; i++)
    {
      if(processors[i] != toRemove)
      {
        newArray[j] = processors[i];
        j++;
      }
    }

    processors = newArray;
  }
  
  /**
   * Appends after the existing entries. For example, 7 base processors plus 1 added gives length
   * 8, with the new one at index 7. A null or empty argument leaves the chain unchanged.
   */
  protected void addViewProcessors(ViewProcessor[] toAdd)
  {
    if ((toAdd == null) || (toAdd.length == 0))
      return;

    int newLength = (processors.length) + toAdd.length;
    
    ViewProcessor[] newArray = new ViewProcessor[newLength];
    
    for (int i = 0; i < processors.length; i++)
      newArray[i] = processors[i];

    for (int i = 0; i < toAdd.length; i++)
      newArray[processors.length + i] = toAdd[i];

    processors = newArray;
  }
  
  protected void addRenderCriterion(RenderCriterion toAdd)
  {
    RenderCriterion[] anArray = { toAdd };
    addRenderCriteria(anArray);
  }
  
  
  /**
   * Appends after any existing criteria, so earlier criteria are tested first; null or empty input
   * does nothing.
   */
  protected void addRenderCriteria(RenderCriterion[] toAdd)
  {
    if ((toAdd == null) || (toAdd.length == 0))
      return;

    int newLength = criteria.length + toAdd.length;
    
    RenderCriterion[] newArray = new RenderCriterion[newLength];
    
    for (int i = 0; i < criteria.length; i++)
      newArray[i] = criteria[i];

    for (int i = 0; i < toAdd.length; i++)
      newArray[criteria.length + i] = toAdd[i];

    criteria = newArray;
  }

  
  /**
   * Returns true only if every criterion passes. It stops at the first failure, so later criteria
   * are not evaluated for that element.
   */
  protected boolean testElementRender(AbstractViewRenderingContext context, XFormsAbstractElement element)
    throws XFormsException
  {
    boolean criteriaPassed = true;
    for (int j = 0; j < criteria.length; j++)
    {
      if (!criteria[j].test(context, element))
      {
        // Quick bail for any criteria failing, meaning that this element doesn't 
        // pass and should not be rendered.
        criteriaPassed = false;
        break;
      }
    }
    return criteriaPassed;
  }
}
