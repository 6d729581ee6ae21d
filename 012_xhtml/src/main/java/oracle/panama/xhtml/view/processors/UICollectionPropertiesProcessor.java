/*
 * Writes the readonly and relevant state of a UI collection element as extra-namespace attributes
 * on the current view element, and does so only when the context is non-visual. Each state is
 * evaluated against its own fresh copy of the repeat context stack. Both attributes are written on
 * every non-visual call, as true or false, so the view element always carries an explicit value
 * for each.
 */
package oracle.panama.xhtml.view.processors;

import java.util.Vector;

import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.ui.XFormsUICollectionElement;
import oracle.xml.xforms.exception.XFormsException;

public class UICollectionPropertiesProcessor extends AbstractViewProcessor {
	private static UICollectionPropertiesProcessor instance = new UICollectionPropertiesProcessor();

	public static UICollectionPropertiesProcessor getInstance() {
		return instance;
	}

	private UICollectionPropertiesProcessor() {
	}

	public void process(AbstractViewRenderingContext context, XFormsAbstractElement element) throws XFormsException {
      if (context.isVisual()) { // Only Non-Visual properties, in extra namespace
         return;
      }

		XMLElement currentViewElement = context.getCurrentElement();
		// The cast means this processor can only be applied to collection elements; any other
		// element type fails with a ClassCastException before any attribute is written.
		XFormsUICollectionElement renderableNode = (XFormsUICollectionElement) element;

		Vector repeatStack = ViewUtil.getRepeatContextStackCopy(context);
		// readonly
		if (renderableNode.isReadOnly(repeatStack)) {
			ViewUtil.setExtraAttribute(context, currentViewElement, ViewConstants.READONLY, XFormsConstants.TRUE);
		} else {
			ViewUtil.setExtraAttribute(context, currentViewElement, ViewConstants.READONLY, XFormsConstants.FALSE);
		}

		// relevant
		repeatStack = ViewUtil.getRepeatContextStackCopy(context);
		if (renderableNode.isRelevant(repeatStack)) {
			ViewUtil.setExtraAttribute(context, currentViewElement, ViewConstants.RELEVANT, XFormsConstants.TRUE);
		} else {
			ViewUtil.setExtraAttribute(context, currentViewElement, ViewConstants.RELEVANT, XFormsConstants.FALSE);
		}
	}

}
