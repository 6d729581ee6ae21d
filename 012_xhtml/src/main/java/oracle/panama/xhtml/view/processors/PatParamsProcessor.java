package oracle.panama.xhtml.view.processors;

import java.util.Enumeration;

import oracle.panama.xhtml.XRequest;
import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.Element;

/**
 * Adds processing info pertaining to PAT mode
 * 			for help in generating next page
 * e.g:
 * <extra:patparams>
 * 	  <extra:patparam>
 * 	  <extra:name> pat_startpagekey </extra:name>
 * 	  <extra:value> xforms.xf/pageId$http://app.example/application.xml/page_1 </extra:value>
 *    </extra:patparam>
 * </extra:patparams>
 */
public class PatParamsProcessor extends AbstractViewProcessor {
	private static PatParamsProcessor instance = new PatParamsProcessor();

	public static PatParamsProcessor getInstance() {
		return instance;
	}

	private PatParamsProcessor() {
	}

	/**
	 * The patparams container is always appended, even with no request or no matching parameters,
	 * so the view holds one, possibly empty.
	 */
	public void process(AbstractViewRenderingContext context, XFormsAbstractElement element) throws XFormsException {


		XMLDocument viewDoc = context.getTargetDocument();
		XMLElement currentElement = context.getCurrentElement();

		//create the <extra:patparams> element to hold the PAT params
		Element patparams =
			ViewUtil.createExtraElement(context, viewDoc, ViewConstants.PAT_PARAMS);
		currentElement.appendChild(patparams);
		
		XRequest xRequest = context.getXRequest();
		if (xRequest != null) {
			Enumeration paramNames = xRequest.getParameterNames();
			if (paramNames != null) {			
	
				//store the PAT params if any, in <extra:patparams> element
				while (paramNames.hasMoreElements()) {
					String paramName = (String) paramNames.nextElement();
					// Only names starting with PAT_PREFIX are copied, in the order the request
					// enumerates them. Null names and null values are skipped.
					if (paramName != null && paramName.startsWith(ViewConstants.PAT_PREFIX)) {
						// One value is stored per name, whatever getParameter returns for it.
						String paramValue = xRequest.getParameter(paramName);
						if (paramValue != null) {
							//create <extra:patparam> element
							Element patparam =
								ViewUtil.createExtraElement(
									context,
									viewDoc,
									ViewConstants.PAT_PARAM);
							// Each parameter becomes a patparam with a name child followed by a
							// value child, the layout shown in the class comment.
							patparams.appendChild(patparam);
							//create <extra:name> param name </extra:name>
							XMLElement name =
								(XMLElement) ViewUtil.createExtraElement(
									context,
									viewDoc,
									ViewConstants.PAT_NAME);
							name.addText(paramName);
							patparam.appendChild(name);
							//create the <extra:value> param value </extra:value>
							XMLElement value =
								(XMLElement) ViewUtil.createExtraElement(
									context,
									viewDoc,
									ViewConstants.PAT_VALUE);
							value.addText(paramValue);
							patparam.appendChild(value);
						}
	
					}
				}
			}
		}



	}

}
