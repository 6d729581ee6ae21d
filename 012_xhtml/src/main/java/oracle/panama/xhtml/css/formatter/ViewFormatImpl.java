/*
 * Formats instance values for display, and parses user text back, according to the element's
 * language and a CSS format description. format and parse both require the bound node to be a
 * schema-typed instance element or attribute and the control to be of a fitting kind. They then
 * build a Locale from the lang attribute and a CSSValue from the format attribute or the element's
 * _orcl-format-as style, and pass both to the formatter chosen by ValueFormatterFactory. Any
 * failure along the way returns the input value unchanged.
 */
package oracle.panama.xhtml.css.formatter;

import java.util.Locale;

import oracle.panama.xhtml.css.ValueConstants;
import oracle.panama.xhtml.css.ValueFactoryMapImpl;
import oracle.xml.parser.schema.XSDSimpleType;
import oracle.xml.xforms.doc.ViewFormat;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsReferencedNode;
import oracle.xml.xforms.doc.model.XFormsInstanceAttr;
import oracle.xml.xforms.doc.model.XFormsInstanceItemElement;
import oracle.xml.xforms.doc.ui.XFormsUIInputElement;
import oracle.xml.xforms.doc.ui.XFormsUIOutputElement;
import oracle.xml.xforms.doc.ui.XFormsUISecretElement;
import oracle.xml.xforms.util.Util;

import org.apache.batik.css.CSSDocumentHandler;
import org.apache.batik.css.CSSOMReadOnlyValue;
import org.apache.batik.css.value.ValueFactory;
import org.apache.batik.css.value.ValueFactoryMap;
import org.w3c.css.sac.CSSParseException;
import org.w3c.css.sac.Parser;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSValue;

public class ViewFormatImpl implements ViewFormat, ValueConstants {
	private static String FORMAT = "format";

	/**
	 * Created eagerly when the class loads. getInstance returns this shared object, and the class
	 * keeps no per-call state.
	 */
	private static ViewFormatImpl instance = new ViewFormatImpl();
	
	protected ViewFormatImpl() {        	
    }
	
	public static ViewFormatImpl getInstance() {
        return instance;
    }
	
	/**
	 * A null or empty lang gives the JVM default locale. Otherwise lang is read as an
	 * Accept-Language list, which can yield null when every entry has q=0.
	 */
	private Locale getLocale(String lang) {

		if ( (lang == null) || "".equals(lang) ) {
			return Locale.getDefault();
		} 
		return ValueFormatterUtil.parseAcceptLangugeHeader(lang);
	}
	
	/**
	 * An inline format attribute takes precedence over the style property. If parsing that
	 * attribute throws, the style's declared value is used instead.
	 */
	private CSSValue getCSSVal(CSSStyleDeclaration sd, String format) {
		try {
			if ((format != null) && (format != "")) {
				return parseStyleValue(format, "_orcl-format-as");
			}
		} catch (Exception e) {
			// fall back to the style's value
		}
		return sd.getPropertyCSSValue("_orcl-format-as");
	}

	private CSSValue parseStyleValue(String format, String propertyName) throws DOMException, CSSParseException {
		// A new parser and value factory map are built on each call, and the factory for the
		// property is looked up from that map.
		final Parser cssParser = CSSDocumentHandler.createParser();
		final ValueFactoryMap valueFactoryMap = new ValueFactoryMapImpl(cssParser);
		ValueFactory valueFactory = valueFactoryMap.get(propertyName);
		CSSValue cssVal = new CSSOMReadOnlyValue(valueFactory.createValue(format));

		return cssVal;
	}

	public String format(XFormsAbstractElement element, XFormsReferencedNode inode, String value) {
		XSDSimpleType type = null;
        	
		try {
			if (inode instanceof XFormsInstanceItemElement) {
				type = ((XFormsInstanceItemElement) inode).getSimpleType();
			} else if (inode instanceof XFormsInstanceAttr) {
				type = ((XFormsInstanceAttr) inode).getSimpleType();
			} else {
				return value;
			}

			// Only input, output and secret controls are formatted; any other control shows the
			// raw value.
			if (!(element instanceof XFormsUIInputElement)
					&&
				!(element instanceof XFormsUIOutputElement)
					&&
				!(element instanceof XFormsUISecretElement)) {
				return value;
			}

			Locale locale = getLocale(element.getLang());

			CSSValue cssVal = getCSSVal((CSSStyleDeclaration) element.getStyle(), element.getAttribute(FORMAT));
			return ValueFormatterFactory.getInstance().getFormatter(Util.getSimpleType(inode), locale, cssVal).
			formatValue(value);
		} catch (Exception e){
			return value;
		}
	}

	public String parse(XFormsAbstractElement element, XFormsReferencedNode inode, String value) {
		XSDSimpleType type = null;
        	
		try {
			if (inode instanceof XFormsInstanceItemElement) {
				type = ((XFormsInstanceItemElement) inode).getSimpleType();
			} else if (inode instanceof XFormsInstanceAttr) {
				type = ((XFormsInstanceAttr) inode).getSimpleType();
			} else {
				return value;
			}

			// Output controls are left out here, so only input and secret controls convert text
			// back through the formatter.
			if (!(element instanceof XFormsUIInputElement) && !(element instanceof XFormsUISecretElement)) {
				return value;
			}

			Locale locale = getLocale(element.getLang());

			CSSValue cssVal = getCSSVal((CSSStyleDeclaration) element.getStyle(), element.getAttribute(FORMAT));
			return ValueFormatterFactory.getInstance().getFormatter(type, locale, cssVal).
			parseValue(value);
		} catch (Exception e){
			return value;
		}
	}
	
}
