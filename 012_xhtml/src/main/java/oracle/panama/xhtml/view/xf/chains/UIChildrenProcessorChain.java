/*
 * Renders an XForms UI element's content from the data it references, except in visual mode, where
 * the base chain's rendering is used unchanged. An attribute reference adds its value as text to
 * the current target element. For an element reference, each child element that passes
 * testElementRender is rendered by the renderer the context's manager returns for its namespace
 * and local name, and each other child node is imported and appended. When the node is not a UI
 * element or references nothing, the base rendering runs instead.
 */
package oracle.panama.xhtml.view.xf.chains;

import java.util.Vector;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.panama.xhtml.view.criteria.UIChildrenRenderCriterion;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.ui.XFormsUIAbstractElement;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.RenderableNode;
import oracle.xml.xforms.view.XFormsRenderer;
import oracle.xml.xforms.view.XFormsRenderingContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UIChildrenProcessorChain extends BaseProcessorChain
{
  public UIChildrenProcessorChain()
  {
    addRenderCriterion(UIChildrenRenderCriterion.getInstance());
  }

  protected void renderContent(XFormsRenderingContext context, RenderableNode node) throws XFormsException
  {
    AbstractViewRenderingContext viewContext = (AbstractViewRenderingContext)context;
    
    if (viewContext.isVisual())
    {
      super.renderContent(context, node);
    }
    else
    {    
      XMLDocument viewDoc = viewContext.getTargetDocument();
      XMLElement currentElement = viewContext.getCurrentElement();
      viewContext.getSourceDocument();
      boolean done = false;
      if (node instanceof XFormsUIAbstractElement)
      {
        XFormsUIAbstractElement uiae = (XFormsUIAbstractElement)node;
    
        // The reference is resolved against a copy of the repeat context stack, so the node found
        // depends on the enclosing repeat positions.
        Vector repeatStack = ViewUtil.getRepeatContextStackCopy(context);
        Node ref = uiae.getReferencedNode(repeatStack);
        if (ref != null)
        {
          short refType = ref.getNodeType();
          // Only attribute and element references produce output; any other node type adds
          // nothing.
          if (refType == Node.ATTRIBUTE_NODE)
          {
            String attrValue = ((Attr)ref).getNodeValue();
            currentElement.addText(attrValue);
          }
          else if (refType == Node.ELEMENT_NODE)
          {
            NodeList children = ref.getChildNodes();
            for (int i = 0; i < children.getLength(); i++)
            {
              XMLNode testNode = (XMLNode)children.item(i);
              if (testNode.getNodeType() == Node.ELEMENT_NODE)
              {
                // Every element child is expected to be an XFormsAbstractElement, or this cast
                // throws ClassCastException.
                XFormsAbstractElement testNodeAbstract = (XFormsAbstractElement)testNode;
                            
                if (super.testElementRender(viewContext, testNodeAbstract))
                {
                  XFormsRenderer renderer = context.getRendererManager().getRenderer(testNode.getNamespaceURI(), testNode.getLocalName());
                  renderer.render(viewContext, testNodeAbstract);
                }
              }
              else
              {
                // Passing false imports a shallow copy, so the node's descendants are not copied
                // into the target document.
                XMLNode newnode = (XMLNode)viewDoc.importNode(testNode, false);
                currentElement.appendChild(newnode);
              }
            }
          }
          // Set for any non-null reference, even one that produced no output, so the base
          // rendering is skipped.
          done = true;
        }
      }
      if (!done)
      {
        super.renderContent(context, node);
      }
    }
  }
}
