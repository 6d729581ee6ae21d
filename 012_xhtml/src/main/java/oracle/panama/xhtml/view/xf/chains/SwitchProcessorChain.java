/*
 * Renders only one case child of a switch. It picks the first case child whose isSelected returns
 * true, or else the first case child, and passes it to the renderer found for its namespace and
 * local name. No other child is rendered or copied, and because the base renderContent is not
 * called, the render criteria are not applied here. With no case children nothing is written.
 */
package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.processors.UICollectionPropertiesProcessor;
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
 * Switch processor chain.
 */
public class SwitchProcessorChain
  extends BaseProcessorChain {

    public SwitchProcessorChain() {
        super();
        addViewProcessor(UICollectionPropertiesProcessor.getInstance());
    }

    protected void renderContent(
        XFormsRenderingContext context,
        RenderableNode node)
        throws XFormsException {

        NodeList cases = ((Element)node).getChildNodes();
        int casesCount = cases.getLength();
        if (casesCount > 0) {
            XFormsUICaseElement selectedCase = null;
            // Stops at the first selected case, so if several report selected, the earliest one in
            // document order wins.
            for (int i = 0; i < casesCount; i++) {
                Node child = cases.item(i);
                if (child instanceof XFormsUICaseElement) {
                    XFormsUICaseElement testCase = (XFormsUICaseElement)child;
                    boolean isSelected = testCase.isSelected();
                    if (isSelected) {
                        selectedCase = testCase;
                        break;
                    }
                }
            }
            // no selected case: fall back to the first case
            if (selectedCase == null) {
                // Non-case children are skipped, so a switch whose children are not cases renders
                // nothing.
                for (int i = 0; i < casesCount; i++) {
                    Node child = cases.item(i);
                    if (child instanceof XFormsUICaseElement) {
                        selectedCase = (XFormsUICaseElement)child;
                        break;
                    }
                }
            }
            if (selectedCase != null) {
                String namespace = selectedCase.getNamespaceURI();
                String localName = selectedCase.getLocalName();

                XFormsRendererManager manager = context.getRendererManager();
                // The selected case is rendered through the renderer manager, like any other
                // element, so its own chain runs its processors around it.
                XFormsRenderer renderer = manager.getRenderer(namespace, localName);
                renderer.render(context, selectedCase);
            }
        }
    }
}
