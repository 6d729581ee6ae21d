/*
 * Converts a MessagePart to and from a SOAP-encoded struct for Apache SOAP. marshall checks the
 * runtime type of mContent and writes it as one member whose element name records that type:
 * content, content_base64, content-multipart, content-hashtable or content-emsmessage. It then
 * writes a headers member. unmarshall walks the child elements and maps each tag name back to the
 * matching field, so the names used in marshall must match the ones tested in unmarshall. Both
 * methods wrap each member in a Parameter and leave its encoding to the mapping registry. Class
 * objects are looked up on first use and cached in shared static fields.
 */
package oracle.panama.messaging.common;

import java.io.IOException;
import java.io.Writer;
import java.util.Hashtable;

import oracle.panama.messaging.common.ems.EMSMessage;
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

public class MessagePartSerializer implements Serializer, Deserializer
{
	/**
	 * The TYPE_ codes are used only inside marshall to pick which content member to write. They
	 * never appear in the output.
	 */
	private static int TYPE_UNKNOW		= 0;
	private static int TYPE_STRING		= 1;
	private static int TYPE_BYTE_ARRAY	= 2;
	private static int TYPE_HASHTABLE	= 3;
	private static int TYPE_MULTIPART       = 4;
	private static int TYPE_EMSMESSAGE      = 5;

	public void marshall(String inScopeEncStyle, Class javaType, Object src,
                Object context, Writer sink, NSStack nsStack, XMLJavaMappingRegistry xjmr,
                SOAPContext ctx) throws IllegalArgumentException, IOException 
        {
		// Push a namespace scope.
		nsStack.pushScope();

		// Make a start tag for the struct element as defined by
		// SOAP Encoding.
		SoapEncUtils.generateStructureHeader(inScopeEncStyle, javaType, context, sink, nsStack, xjmr);
		sink.write(StringUtils.lineSeparator);

		// Serialize the struct members according to their proper
		// encoding rules.
		MessagePart part = (MessagePart)src;

		int type = TYPE_UNKNOW ;
		// A null mContent falls into the else branch and is treated as a string. It is written as
		// a "content" member with a null value rather than rejected. A non-null object that
		// matches none of the checks stays TYPE_UNKNOW.
		if (!(part.mContent instanceof String) && part.mContent != null)
		{
		   if (part.mContent instanceof Hashtable )
		   {
			   type = TYPE_HASHTABLE;
		   }
		   else if (part.mContent instanceof byte[] )
		   {
			   type = TYPE_BYTE_ARRAY;
		   }
		   else if (part.mContent instanceof MultiPart)
		   {
		   		type = TYPE_MULTIPART;
		   }
		   else if( part.mContent instanceof EMSMessage)
		   {
			type = TYPE_EMSMESSAGE;
		   }
		}
		else
		{
		   type = TYPE_STRING;
		}

		// This throws after the struct start tag has already been written to the sink and the
		// namespace scope pushed.
		if ( type == TYPE_UNKNOW )
			throw new IllegalArgumentException("Unsupported type found in mContent");
		Parameter content;
		if (  type == TYPE_BYTE_ARRAY)
		{
			// Raw bytes are Base64-encoded so they travel as text. unmarshall decodes the
			// "content_base64" member back into a byte[].
			String content64 = Base64.encode( (byte[]) part.mContent );
			// The ternary loads String's Class once and stores it in stringClass. Later calls
			// reuse the cached object.
			content = new Parameter("content_base64", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, content64, null);
			xjmr.marshall(inScopeEncStyle, parameterClass == null ? (parameterClass = classForName("org.apache.soap.rpc.Parameter")) : parameterClass, content, null, sink, nsStack, ctx);
			sink.write(StringUtils.lineSeparator);
		}
		else if (  type == TYPE_STRING)
		{
			content = new Parameter("content", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, part.mContent, null);
			xjmr.marshall(inScopeEncStyle, parameterClass == null ? (parameterClass = classForName("org.apache.soap.rpc.Parameter")) : parameterClass, content, null, sink, nsStack, ctx);
			sink.write(StringUtils.lineSeparator);
		}
                else if (type == TYPE_MULTIPART){
		   content = new Parameter("content-multipart",multiPartClass == null ? (multiPartClass = classForName("oracle.panama.messaging.common.MultiPart")) : multiPartClass, part.mContent, null);		
		   xjmr.marshall(inScopeEncStyle, parameterClass == null ? (parameterClass = classForName("org.apache.soap.rpc.Parameter")) : parameterClass, content, null, sink, nsStack, ctx);
		   sink.write(StringUtils.lineSeparator);
               }
  		else if ( type == TYPE_HASHTABLE)
		{
		   content = new Parameter("content-hashtable",hashtableClass == null ? (hashtableClass = classForName("java.util.Hashtable")) : hashtableClass, part.mContent, null);
		   xjmr.marshall(inScopeEncStyle, parameterClass == null ? (parameterClass = classForName("org.apache.soap.rpc.Parameter")) : parameterClass, content, null, sink, nsStack, ctx);
		   sink.write(StringUtils.lineSeparator);
	      }
	      else if( type == TYPE_EMSMESSAGE)
	      {
			content = new Parameter("content-emsmessage",emsMessageClass == null ? (emsMessageClass = classForName("oracle.panama.messaging.common.ems.EMSMessage")) : emsMessageClass , part.mContent,null);
			xjmr.marshall(inScopeEncStyle, parameterClass == null ? (parameterClass = classForName("org.apache.soap.rpc.Parameter")) : parameterClass, content, null, sink, nsStack, ctx);
			sink.write(StringUtils.lineSeparator);
		}


		// The headers member is written after the content member for every supported type,
		// including when part.headers is null.
		content  = new Parameter("headers", hashtableClass == null ? (hashtableClass = classForName("java.util.Hashtable")) : hashtableClass, part.headers, null);
                xjmr.marshall(inScopeEncStyle, parameterClass == null ? (parameterClass = classForName("org.apache.soap.rpc.Parameter")) : parameterClass, content, null, sink, nsStack, ctx);
                sink.write(StringUtils.lineSeparator);


		// Write the struct end tag as defined by SOAP Encoding.
		sink.write("</" + context + '>');

		// Pop the namespace scope.
		nsStack.popScope();
}

	public Bean unmarshall(String inScopeEncStyle, QName elementType, Node src,
                   XMLJavaMappingRegistry xjmr, SOAPContext ctx)
                                throws IllegalArgumentException
        {

		// Get the first child element of the element node.
		Element root = (Element) src;
		// getFirstChildElement skips non-element nodes, such as the line separators marshall
		// writes between members.
		Element tempEl = DOMUtils.getFirstChildElement(root);

		MessagePart part;
		// Create a MessagePart instance.
		try {
			// newInstance needs an accessible no-argument constructor on MessagePart. Any failure
			// is rethrown as an IllegalArgumentException carrying the cause's message.
			part = (MessagePart)(messagePartClass == null ? (messagePartClass = classForName("oracle.panama.messaging.common.MessagePart")) : messagePartClass).newInstance();
		}
		catch (Exception e) {
			throw new IllegalArgumentException("Problem instantiating bean: " + e.getMessage());
		}

		// Deserialize the struct members one by one.
		while (tempEl != null) {
			// Delegate the parameter unmarshall to Apache SOAP.
			Bean paramBean;
			// Each child is read as a Parameter, so its value arrives already converted by the
			// deserializer registered for that element's type.
			paramBean = xjmr.unmarshall(inScopeEncStyle, RPCConstants.Q_ELEM_PARAMETER, tempEl, ctx);

			// Get the Parameter object.
			Parameter parameter = (Parameter) paramBean.value;

			// The member name is the same as the element name.
			String tagName = tempEl.getTagName();
			// Tag names are compared exactly. A tag matching none of the names is unmarshalled and
			// then ignored. If several content tags appear, the last one read sets mContent.
			if ( tagName.equals("content")){
			 part.mContent = (String)parameter.getValue();
			}
			if ( tagName.equals("content_base64")){
			 byte[] contentByteArray = Base64.decode((String)parameter.getValue());
			 part.mContent = contentByteArray ;
			}
			if ( tagName.equals("content-multipart")){
			 part.mContent = (MultiPart)parameter.getValue();
			}
			if (tagName.equals("content-hashtable")){
			 part.mContent = (java.util.Hashtable)parameter.getValue();
			}
			if ( tagName.equals("headers")){
			 part.headers = (java.util.Hashtable)parameter.getValue();
			}
			if ( tagName.equals("content-emsmessage")){
			 part.mContent = (EMSMessage) parameter.getValue();
			}
			// Go to the next member, if any.
			tempEl = DOMUtils.getNextSiblingElement(tempEl);
		}

		// Returns the filled part wrapped in a Bean whose declared type is MessagePart.
		return new Bean((messagePartClass == null ? (messagePartClass = classForName("oracle.panama.messaging.common.MessagePart")) : messagePartClass), part);
	}
    /** Loads a class by name, rethrowing a missing class as NoClassDefFoundError. */
    static Class classForName(String name)
    {
    	try
	    {
    		return Class.forName(name);
	    }
    	catch (ClassNotFoundException e)
	    {
    		// Because NoClassDefFoundError is unchecked, callers such as the caching ternaries
    		// need no try/catch.
    		throw new NoClassDefFoundError(e.getMessage());
	    }
    }

    /**
     * These caches are filled on first use by the ternaries. Two threads racing only load the same
     * Class twice and store the same value.
     */
    static Class stringClass, parameterClass, multiPartClass, hashtableClass, emsMessageClass, messagePartClass;
}
