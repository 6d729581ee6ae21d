package oracle.panama.messaging.common;

import java.io.IOException;
import java.io.Writer;

import oracle.panama.messaging.util.Base64;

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
 * serialize EncodedSMSSegment objects. This class implements hand
 * serialization and de-serialization for EncodedSMSSegment.
 * The header and data buffers are written as Base64 encoded strings.
 */
public class EncodedSMSSegmentSerializer 
	implements Serializer, Deserializer 
{
	//--------------------------------------------------------------------------
	// Serializer method
	//--------------------------------------------------------------------------
	/**
	 * <p>Take the source object and serialize it onto the given <code>Writer</code>,
	 * using the <code>SerializationContext</code> provided for additional information
	 * about namespaces and type mappings that the parent element may have.</p>
	 *
	 * <p>This method pushes a new scope on the <code>NSStack</code> and pops it
	 * when done.</p>
	 *
	 * <p> The reason for including the <code>context</code> with <code>javaType</code> is for
	 * situations when an object has members of the same type and we would like to pass in a tag
	 * other than the type to distinguish objects from one another.</p>
	 *
	 * @param inScopeEncStyle Encoding style in effect for the element.
	 * @param javaType Type of the objecte to be written.
	 * @param src Object instance to be serialized.
	 * @param context such as the tag name with which the marshalled element should be
	 *                represented or null
	 * @param sink Output <code>Writer</code> for serialized XML elements
	 * @param nsStack <code>SerializationContext</code>'s <code>NSStack</code> which has the <code>Namespace</code> scope
	 *                for <code>sink</code>
	 * @param xjmr <code>XMLJavaMappingRegistry</code> that contains mappings
	 *             between XML and Java types
	 * @param ctx The <code>SOAPContext</code> with which this serialization is associated
	 * @throws java.lang.IllegalArgumentException Thrown if there is a type mismatch or
	 *                                            a missing type mapping or an illegal type conversion.
	 * @throws java.io.IOException if an I/O exception occurs.
	 */
	public void marshall(String inScopeEncStyle, Class javaType,
		Object src, Object context, Writer sink,
		NSStack nsStack, XMLJavaMappingRegistry xjmr,
		SOAPContext ctx)
		throws IllegalArgumentException, IOException
	{
		// Matched by the popScope at the end, so namespace declarations made for this element stay
		// out of its siblings.
		nsStack.pushScope();
		// first generate the start tag, to which we will add the members
		SoapEncUtils.generateStructureHeader(inScopeEncStyle,
			javaType, context, sink, nsStack, xjmr);
		sink.write(StringUtils.lineSeparator);

		// get the base object for downcasts
		EncodedSMSSegment segment = (EncodedSMSSegment)src;
		String content64;
		Parameter param;
		
		// The header is written before the data. unmarshall matches on tag names, so reading does
		// not depend on this order.
		content64 = Base64.encode( segment.mHeader );
		// The names "encodedHeaderContent" and "encodedDataContent" must match the strings tested
		// in unmarshall.
		param = new org.apache.soap.rpc.Parameter("encodedHeaderContent", 
			(stringClass == null) ?
			(stringClass = loadClass("java.lang.String")) :
			stringClass, 			
		  	content64, 
		  	null);
		// The Parameter goes through the registry, so Parameter and String mappings must be
		// registered for inScopeEncStyle.
		xjmr.marshall(inScopeEncStyle, 
			(parameterClass == null) ?
			(parameterClass = loadClass("org.apache.soap.rpc.Parameter")) :
			parameterClass, param, null, sink,
			nsStack, ctx);
		sink.write(StringUtils.lineSeparator);
		
		content64 = Base64.encode( segment.mData );		
		param = new org.apache.soap.rpc.Parameter("encodedDataContent",
			(stringClass == null) ?
			(stringClass = loadClass("java.lang.String")) :
			stringClass, 			
		  	content64, null);
		xjmr.marshall(inScopeEncStyle, 
			(parameterClass == null) ?
			(parameterClass = loadClass("org.apache.soap.rpc.Parameter")) :
			parameterClass, param, null, sink,
			nsStack, ctx);
		// The end tag below is built from context, so context must be the same name the structure
		// header used for the start tag.
		sink.write(StringUtils.lineSeparator);
  		
		// now generate the end tag
		sink.write("</" + context + '>');

		nsStack.popScope();
	} //marshall

	//--------------------------------------------------------------------------
	// Deserializer methods
	//--------------------------------------------------------------------------
	/**
	 * <p>Create a JavaBean object of the type represented by the element and populate
	 * its fields based on the content of the element.
	 * Each child element is unmarshalled as a SOAP parameter and its
	 * Base64 content is decoded into the header or data buffer.</p>
	 *
	 * @param inScopeEncStyle Encoding style in effect for the element.
	 * @param elementType The <code>QName</code> of the element containing the serialized
	 *                    representation of the object.
	 * @param src The <code>Element</code> containing the serialized representation of the object.
	 * @param xjmr <code>XMLJavaMappingRegistry</code> that contains mappings between XML and Java types
	 * @param ctx The <code>SOAPContext</code> with which this serialization is associated
	 * @return A Java object of the type corresponding to the element type and containing
	 *         properly deserialized state of the source element.
	 * @throws java.lang.IllegalArgumentException if the bean cannot be instantiated.
	 */
	public Bean unmarshall(String inScopeEncStyle, QName elementType,
		Node src, XMLJavaMappingRegistry xjmr,
		SOAPContext ctx)
		throws IllegalArgumentException
	{
		Element root = (Element)src;
		// This is null when the element has no child elements. The loop then does nothing and the
		// segment keeps both arrays null.
		Element tempEl = DOMUtils.getFirstChildElement(root);
		Parameter param;
		Bean paramBean;
		String tagName;

		// -- create an object representing this rep--
		EncodedSMSSegment segment;
		try
		{
			// Created through its Class object, so EncodedSMSSegment needs a public no-arg
			// constructor.
			segment = (EncodedSMSSegment)
				( (encodedSMSSegmentClass == null) ?
				(encodedSMSSegmentClass = 
				loadClass("oracle.panama.messaging.common.EncodedSMSSegment")) :
				encodedSMSSegmentClass ).newInstance();
		} 
		catch (Exception e)
		{
			// Only the message of the cause is kept, not its type.
			throw new IllegalArgumentException("Problem instantiating bean: " 
				+ e.getMessage());
		}

		byte[] contentByteArray;
		String content64;
		while (tempEl != null)
		{
			// grab the SOAP parameter
			paramBean = xjmr.unmarshall(inScopeEncStyle,
				RPCConstants.Q_ELEM_PARAMETER, tempEl, ctx);
			// The cast assumes the registry returns a Parameter for every child.
			param = (Parameter)paramBean.value;

			// grab its name (i.e., the tag's name)
			tagName = tempEl.getTagName();

			// install its values
			if (tagName.equals("encodedHeaderContent"))
			{
				// The cast assumes the value was typed as String, as marshall writes it.
				content64 = (String)param.getValue();
				contentByteArray = Base64.decode( content64 );
				segment.mHeader = contentByteArray;
			}
			else if (tagName.equals("encodedDataContent"))
			{
				content64 = (String)param.getValue();
				contentByteArray = Base64.decode( content64 );
				segment.mData = contentByteArray;
			}
			
			// Steps to the next element sibling, skipping text nodes such as whitespace.
			tempEl = DOMUtils.getNextSiblingElement(tempEl);
		} //while

		return new Bean( (encodedSMSSegmentClass == null) ?
			(encodedSMSSegmentClass = 
			loadClass("oracle.panama.messaging.common.EncodedSMSSegment")) :
			encodedSMSSegmentClass,
			segment );
	} //unmarshall
	
	//--------------------------------------------------------------------------
	// Class-specific items:
	//--------------------------------------------------------------------------
	// Class objects, loaded lazily on first use.
	static Class stringClass;
	/**
	 * Cached without synchronization. A race only loads the same class twice and stores the same
	 * Class object.
	 */
	static Class parameterClass;
	static Class encodedSMSSegmentClass;
	
	/**
	 * load a class by name, turning ClassNotFoundException into NoClassDefFoundError.
	 */
	static Class loadClass(String className)
	{
		try
		{
 			return (Class.forName(className));
		}
		catch (ClassNotFoundException cnfe)
		{
			// An Error needs no throws clause. Only the message of the original exception is kept.
			throw new NoClassDefFoundError( cnfe.getMessage() );
		}
	}
	//loadClass

} //EncodedSMSSegmentSerializer
