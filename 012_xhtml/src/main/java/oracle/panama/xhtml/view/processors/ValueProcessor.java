/*
 * Annotates a form control's view element with its primitive type and, in non-visual rendering,
 * with its value and any maxLength facet. The value normally comes from the bound node. After a
 * facet validation error on a request that did not bring a new source document, the value is
 * instead echoed from the request parameter named "XF" plus the unique id plus the repeat suffix.
 */
package oracle.panama.xhtml.view.processors;

import java.util.Vector;

import oracle.panama.xhtml.XRequest;
import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.parser.schema.XSDConstrainingFacet;
import oracle.xml.parser.schema.XSDSimpleType;
import oracle.xml.parser.schema.XSDTypeConstants;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.ui.XFormsUIFormControlElement;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.processor.dependency.InstanceNode;
import oracle.xml.xforms.util.Util;

import org.w3c.dom.Node;

public class ValueProcessor extends AbstractViewProcessor {
	private static ValueProcessor instance = new ValueProcessor();

	public static ValueProcessor getInstance() {
		return instance;
	}

	private ValueProcessor() {
	}

	public void process(AbstractViewRenderingContext context, XFormsAbstractElement element) throws XFormsException {
		XMLElement currentViewElement = context.getCurrentElement();
		XFormsUIFormControlElement renderableNode = (XFormsUIFormControlElement) element;


		Vector repeatStack = ViewUtil.getRepeatContextStackCopy(context);
		String primitiveType = renderableNode.getPrimitiveType(repeatStack) ;
		if (primitiveType == null) {
		  primitiveType = "";
		}
		// This is written before the visual check, so visual views also carry the primitive type.
		// A null type is turned into "", so the attribute is always present.
		ViewUtil.setExtraAttribute(context, currentViewElement, ViewConstants.PRIMITIVE_TYPE, primitiveType);

		if (context.isVisual()) { // Only Non-Visual properties, in extra namespace
			return;
		}

		// value 
		String value = null;
		boolean dataTypeValid = true;

		boolean isNewDoc = context.getHasNewSourceDocument();
		if (!isNewDoc) {
		  XRequest xRequest = context.getXRequest();
		  if (xRequest != null) {
		    // Refill the input param with the request value in case the validation by the
		    // facet failed
		    boolean hasValidationError = xRequest.hasXFormsFacetValidationError();
		    if (hasValidationError) {
		      String suffix = (String)context.getProperty(ViewConstants.REPEAT_CONTEXT_SUFFIX);
		      if (suffix == null) {
		        suffix = "";
		      }

		      StringBuffer uid = new StringBuffer("XF");
		      uid.append(renderableNode.getUniqueId());
		      uid.append(suffix);

		      // The parameter name has the same form as the id UniqueIdProcessor writes, so this
		      // fetches the raw text the user submitted for this control. If the request has no
		      // such parameter, value stays null and the node value is used below.
		      value = xRequest.getParameter(uid.toString());

		      Vector invalidUIDs = xRequest.getTypeMismatchedTargets();
              if (invalidUIDs != null) {
                dataTypeValid =  !invalidUIDs.contains(uid.toString());
              }
		    }
		  }
		}
		// The bound node's value is used both when there was no validation error and when the
		// request held no matching parameter. A null result then becomes "", so VALUE is written
		// on every non-visual call.
		if (value == null) {    		
		    repeatStack = ViewUtil.getRepeatContextStackCopy(context);
		    value = renderableNode.getValue(repeatStack);
		}
		if (value == null) {
		  value = "";
		}

		ViewUtil.setExtraAttribute(context, currentViewElement, ViewConstants.VALUE, value);

    // Add the maxLength facet of the referenced node's simple type, if any.
    String maxLength = null;
		// maxLength is set only when the referenced node is an InstanceNode whose simple type has
		// a MAXLENGTH facet, and the facet's lexical value is copied as is, e.g. "20". Unlike
		// VALUE, the attribute is left off entirely when there is no such facet.
		repeatStack = ViewUtil.getRepeatContextStackCopy(context);
    Node refNode = renderableNode.getReferencedNode(repeatStack);

    if (refNode instanceof InstanceNode) {
      InstanceNode instanceNode = (InstanceNode)refNode;
      XSDSimpleType simpleType = Util.getSimpleType(instanceNode);
      if (simpleType != null) {
        XSDConstrainingFacet maxLengthFacet
          = Util.getConstrainingFacet(simpleType, XSDTypeConstants.MAXLENGTH);

        if (maxLengthFacet != null) {
          maxLength = maxLengthFacet.getLexicalValue();
        }
      }
    }

    if (maxLength != null) {
      ViewUtil.setExtraAttribute(context, currentViewElement, ViewConstants.MAX_LENGTH, maxLength);
    }
	}
}
