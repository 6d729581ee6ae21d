/*
 * Converts an EMSMessage to and from a SOAP-encoded struct with two child elements, mText and
 * mServices, each passed through the XMLJavaMappingRegistry as a Parameter. Both directions read
 * or write the message's package-level fields directly, and the Class objects needed are looked up
 * once and kept in the static fields below.
 */
package oracle.panama.messaging.common.ems;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

import org.apache.soap.encoding.soapenc.SoapEncUtils;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.RPCConstants;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.util.Bean;
import org.apache.soap.util.StringUtils;
import org.apache.soap.util.xml.DOMUtils;
import org.apache.soap.util.xml.Deserializer;
import org.apache.soap.util.xml.NSStack;
import org.apache.soap.util.xml.QName;
import org.apache.soap.util.xml.Serializer;
import org.apache.soap.util.xml.XMLJavaMappingRegistry;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class provides serialization/deserialization implementation for EMSMessage class.
 *
 */
public class EMSMessageSerializer implements Serializer, Deserializer
{

	public void marshall(
		String enc_style,
		Class javaType,
		Object src,
		Object context,
		Writer sink,
		NSStack nsStack,
		XMLJavaMappingRegistry xjmr,
		SOAPContext ctx)
			throws IllegalArgumentException, IOException
	{
		nsStack.pushScope();
		SoapEncUtils.generateStructureHeader(
			enc_style,
			javaType,
			context,
			sink,
			nsStack,
			xjmr);
		sink.write(StringUtils.lineSeparator);

		// A src of another type throws ClassCastException here, after the structure header has
		// already been written to sink.
		EMSMessage a_src = (EMSMessage) src;

		Parameter param =
			new Parameter(
				"mText",
				stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass,
				a_src.mText,
				null);
		xjmr.marshall(
			enc_style,
			parameterClass == null ? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass,
			param,
			null,
			sink,
			nsStack,
			ctx);

		sink.write(StringUtils.lineSeparator);
		param =
			new Parameter(
				"mServices",
				vectorClass == null ? (vectorClass = loadClass("java.util.Vector")) : vectorClass,
				a_src.mServices,
				null);
		xjmr.marshall(
			enc_style,
			parameterClass == null ? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass,
			param,
			null,
			sink,
			nsStack,
			ctx);

		sink.write(StringUtils.lineSeparator);
		// Closes the element opened by the structure header, using context's string form as the
		// tag name.
		sink.write("</" + context + '>');
		nsStack.popScope();
	}

	public Bean unmarshall(
		String inScopeEncStyle,
		QName elementType,
		Node src,
		XMLJavaMappingRegistry xjmr,
		SOAPContext ctx)
			throws IllegalArgumentException
	{
		EMSMessage bean;
		Element root = (Element) src;

		//Retrieve the first element...
		Element tempEl = DOMUtils.getFirstChildElement(root);

		try
		{
			// newInstance runs the no-argument constructor, so the bean starts with null text and
			// an empty services Vector; any reflection failure is rethrown as
			// IllegalArgumentException keeping only its message.
			bean =
				(EMSMessage) (emsMessageClass
					== null
					? (emsMessageClass =
						loadClass("oracle.panama.messaging.common.ems.EMSMessage"))
					: emsMessageClass).newInstance();
		} catch (Exception e)
		{
			throw new IllegalArgumentException(
				"Problem instantiating bean: " + e.getMessage());
		}

		// With no child elements the loop never runs and that default bean is returned; tags other
		// than mText and mServices are decoded and then ignored.
		while (tempEl != null)
		{
			Bean b =
				xjmr.unmarshall(
					inScopeEncStyle,
					RPCConstants.Q_ELEM_PARAMETER,
					tempEl,
					ctx);
			Parameter param = (Parameter) b.value;

			//Retrieve the accessor for this parameter...
			String paramName = tempEl.getTagName();

			// The decoded Vector replaces mServices as a whole rather than going through
			// addService, so addService's duplicate check is not applied to received elements.
			if (paramName.equals("mText"))
				bean.setText((String) param.getValue());
			else if (paramName.equals("mServices"))
				bean.mServices = (Vector) param.getValue();

			tempEl = DOMUtils.getNextSiblingElement(tempEl);

		} //end while(tempEl != null)

		return new Bean(
			emsMessageClass == null
				? (emsMessageClass =
					loadClass("oracle.panama.messaging.common.ems.EMSMessage"))
				: emsMessageClass,
			bean);
	}

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an Error, so it passes through the
	 * catch of Exception around newInstance.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		} catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Null until the first ternary that needs them; every later call reuses the cached Class.
	 */
	static Class stringClass;
	static Class parameterClass;
	static Class vectorClass;
	static Class emsMessageClass;

} //End of class.
