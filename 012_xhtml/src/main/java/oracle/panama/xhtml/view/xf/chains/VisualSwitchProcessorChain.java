package oracle.panama.xhtml.view.xf.chains;

import oracle.xml.xforms.doc.ui.XFormsUICaseElement;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.RenderableNode;
import oracle.xml.xforms.view.XFormsRenderer;
import oracle.xml.xforms.view.XFormsRendererManager;
import oracle.xml.xforms.view.XFormsRenderingContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Handles the xforms:switch <span>element</span>.
 * Only one case is rendered: the selected one, or else the first.
 *
 */
public class VisualSwitchProcessorChain extends VisualBaseProcessorChain
{
  /**
   * Exactly one case child is rendered. Non-case children produce no output, and the base content
   * rendering is never called.
   */
  protected void renderContent(XFormsRenderingContext context,
                               RenderableNode node)
    throws XFormsException
  {
    NodeList cases = ((Element)node).getChildNodes();
    int casesCount = cases.getLength();
    // A switch with no children, or with no case children, renders nothing.
    if (casesCount > 0)
    {
      XFormsUICaseElement selectedCase = null;
      
      // Looks for a selected case.
      for (int i = 0; i < casesCount; i++)
      {
        Node child = cases.item(i);
        if (child instanceof XFormsUICaseElement)
        {
          XFormsUICaseElement testCase = (XFormsUICaseElement)child;
          // The first selected case in document order wins. Later selected cases are ignored.
          boolean isSelected = testCase.isSelected();
          if (isSelected)
          {
            selectedCase = testCase;
            break;
          }
        }
      }
      
      // If none is found, takes the first one.
      if (selectedCase == null)
      {
        for (int i = 0; i < casesCount; i++)
        {
          Node child = cases.item(i);
          if (child instanceof XFormsUICaseElement)
          {
            selectedCase = (XFormsUICaseElement)child;
            break;
          }
        }
      }
      
      // Now that we finally have a selected case, renders it.
      if (selectedCase != null)
      {
        // Finds the switch case renderer.
        String namespace = selectedCase.getNamespaceURI();
        String localName = selectedCase.getLocalName();
        XFormsRendererManager manager = context.getRendererManager();
        XFormsRenderer renderer = manager.getRenderer(namespace, localName);
        
        // Now renders the element itself.
        renderer.render(context, selectedCase);
      }
    }
  }
}
