package oracle.panama.messaging.common;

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
 * serialize EncodedSMS objects.
 * This class implements hand
 * serialization and de-serialization for EncodedSMS:
 * the segment vector, the dcs and the pid.
 */
public class EncodedSMSSerializer 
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
		// Paired with the popScope at the end of this method.
		nsStack.pushScope();
		// first generate the start tag, to which we will add the members
		SoapEncUtils.generateStructureHeader(inScopeEncStyle,
			javaType, context, sink, nsStack, xjmr);
		sink.write(StringUtils.lineSeparator);

		// get the base object for downcasts
		EncodedSMS sms = (EncodedSMS)src;
		// The Vector goes through the registry, so each element needs its own mapping, such as
		// this package's serializer for EncodedSMSSegment.
		Parameter param = new org.apache.soap.rpc.Parameter("vectorContent",
			(vectorClass == null) ?
			(vectorClass = loadClass("java.util.Vector")) :
			vectorClass, 	
		  	sms.mSegments, null);
		xjmr.marshall( inScopeEncStyle, 
			(parameterClass == null) ?
			(parameterClass = loadClass("org.apache.soap.rpc.Parameter")) :
			parameterClass, param, null, sink, nsStack, ctx );
		sink.write(StringUtils.lineSeparator);
		// Written as primitive byte boxed in Byte. unmarshall casts the value back to Byte, so the
		// byte mapping must deserialize to Byte.
		param = new org.apache.soap.rpc.Parameter("mDcs", 
			byte.class, new Byte(sms.mDcs), null);
		xjmr.marshall( inScopeEncStyle, 
			(parameterClass == null) ?
			(parameterClass = loadClass("org.apache.soap.rpc.Parameter")) :
			parameterClass, param, null, sink, nsStack, ctx );
		sink.write(StringUtils.lineSeparator);
		param = new org.apache.soap.rpc.Parameter("mPid", 
			byte.class, new Byte(sms.mPid), null);
		xjmr.marshall( inScopeEncStyle, 
			(parameterClass == null) ?
			(parameterClass = loadClass("org.apache.soap.rpc.Parameter")) :
			parameterClass, param, null, sink, nsStack, ctx );
		sink.write(StringUtils.lineSeparator);

		// now generate the end tag
		sink.write("</" + context + ">");

		// The end tag written above reuses context, so context must be the start-tag name.
		nsStack.popScope();
	} //marshall
	
	//--------------------------------------------------------------------------
	// Deserializer methods
	//--------------------------------------------------------------------------
	/**
	 * <p>Create a JavaBean object of the type represented by the element and populate
	 * its fields based on the content of the element.
	 * Each child element is unmarshalled as a SOAP parameter and stored
	 * in the field matching its tag name.</p>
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
		// With no child elements the new object keeps its defaults: segments null, dcs -11, pid 0.
		Element tempEl = DOMUtils.getFirstChildElement(root);
		Parameter param;
		Bean paramBean;
		String tagName;
	
		// -- create an object representing this rep--
		EncodedSMS sms;
		try
		{
			// Needs EncodedSMS's public no-arg constructor, which also sets the dcs and pid
			// defaults that a missing tag falls back to.
			sms = (EncodedSMS)
				( (encodedSMSClass == null) ?
				(encodedSMSClass = 
				loadClass("oracle.panama.messaging.common.EncodedSMS")) :
				encodedSMSClass ).newInstance();
		} 
		catch (Exception e)
		{
			throw new IllegalArgumentException("Problem instantiating bean: " 
				+ e.getMessage());
		} // catch
	
		// Tag names must match those written in marshall: mDcs, mPid, vectorContent. Unknown tags
		// are ignored and a repeated tag overwrites.
		while (tempEl != null)
		{
			// grab the SOAP parameter
			paramBean = xjmr.unmarshall(inScopeEncStyle,
				RPCConstants.Q_ELEM_PARAMETER, tempEl, ctx);
			param = (Parameter)paramBean.value;
	
			// grab its name (i.e., the tag's name)
			tagName = tempEl.getTagName();
	
			// install its values
			if ( tagName.equals( "mDcs" ) )
			{
				// Throws ClassCastException if the registry returns anything other than a Byte for
				// this tag.
				sms.mDcs = ((Byte)param.getValue()).byteValue();
			}
			if ( tagName.equals( "mPid" ) )
			{
				sms.mPid = ((Byte)param.getValue()).byteValue();
			}
			if ( tagName.equals( "vectorContent" ) )
			{
				// The vector is taken as the registry returns it. Its elements are whatever the
				// element mappings produced.
				sms.mSegments = (Vector)param.getValue();
			}
			
			tempEl = DOMUtils.getNextSiblingElement(tempEl);
		} // while

		return new Bean( (encodedSMSClass == null) ?
			(encodedSMSClass = loadClass("oracle.panama.messaging.common.EncodedSMS")) :
			encodedSMSClass,
			sms );
	} // unmarshall
	
	//--------------------------------------------------------------------------
	// Class-specific items:
	//--------------------------------------------------------------------------
	// Class objects, loaded lazily on first use.
	static Class vectorClass;
	/**
	 * Cached without synchronization. A race only loads the same class twice and stores the same
	 * Class object.
	 */
	static Class parameterClass;
	static Class encodedSMSClass;
	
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
}
