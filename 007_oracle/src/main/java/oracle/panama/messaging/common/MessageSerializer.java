package oracle.panama.messaging.common;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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

/**
 * Uses the same struct layout as MessagePartSerializer, with a subject member after headers. It
 * adds two more content kinds and a charset-aware path for vCard and vCalendar strings.
 */
public class MessageSerializer implements Serializer, Deserializer
{
	private static int TYPE_UNKNOW		= 0;
	private static int TYPE_STRING		= 1;
	private static int TYPE_BYTE_ARRAY	= 2;
	private static int TYPE_HASHTABLE	= 3;
	private static int TYPE_MULTIPART       = 4;
	private static int TYPE_EMSMESSAGE      = 5;
	private static int TYPE_OTA_SETTING	= 6;
	private static int TYPE_ENCODEDSMS	= 7;
	
	
        static Class stringClass, parameterClass, multiPartClass, hashtableClass, emsMessageClass, syncOtaSettingClass, encodedSmsClass, messageClass;	
	
	public void marshall(String inScopeEncStyle, Class javaType, Object src,
                Object context, Writer sink, NSStack nsStack, XMLJavaMappingRegistry xjmr,
                SOAPContext ctx) throws IllegalArgumentException, IOException {

		// Push a namespace scope.
		nsStack.pushScope();

		// Make a start tag for the struct element as defined by SOAP Encoding.
		SoapEncUtils.generateStructureHeader(inScopeEncStyle, javaType, context, sink, nsStack, xjmr);
		sink.write(StringUtils.lineSeparator);

		// Serialize the struct members according to their proper encoding rules.
		Message message = (Message)src;
		
		int type = TYPE_UNKNOW ;
		if (!(message.mContent instanceof String) && message.mContent != null){
		   // SyncOTASetting is tested before Hashtable, so a value that is both is tagged as an
		   // OTA setting.
		   if (message.mContent instanceof SyncOTASetting) {
			   type = TYPE_OTA_SETTING;
		   } else if (message.mContent instanceof Hashtable) {
			   type = TYPE_HASHTABLE;
		   } else if (message.mContent instanceof byte[] ){
			   type = TYPE_BYTE_ARRAY;
		   } else if (message.mContent instanceof MultiPart){
		   	type = TYPE_MULTIPART;
		   } else if (message.mContent instanceof EMSMessage) {
			type = TYPE_EMSMESSAGE;
		   } else if (message.mContent instanceof EncodedSMS) {
			type = TYPE_ENCODEDSMS;
		   }
		} else {
		   type = TYPE_STRING;
		}

		if (type == TYPE_UNKNOW) {
			throw new IllegalArgumentException("Unsupported type found in mContent");
		}
		Parameter content;

		if (type == TYPE_BYTE_ARRAY) {
			String content64 = Base64.encode( (byte[]) message.mContent );
			content = new Parameter("content_base64", stringClass == null ? (stringClass = class$("java.lang.String")) : stringClass, content64, null);
			xjmr.marshall(inScopeEncStyle, parameterClass == null ? (parameterClass = class$("org.apache.soap.rpc.Parameter")) : parameterClass, content, null, sink, nsStack, ctx);
			sink.write(StringUtils.lineSeparator);
		} else if (type == TYPE_STRING) { 

			// Upper-casing makes the vCard and vCalendar prefix test case-insensitive. A null
			// content type becomes "" and never matches.
			String contentType = message.getContentType() == null ? "" : 
				message.getContentType().toUpperCase();
			
			// When the context has no version property, vCard and vCalendar strings are sent as
			// plain "content".
			String serverVersion = (String)ctx.getProperty("_PUSH_SERVER_VERSION");

			/* VCARD and VCALENDAR content is sent
			* base64 encoded, unless the server
			* version is unknown or one of the
			* versions listed below.
			*/
			boolean strEncode =
				(contentType.startsWith("TEXT/X-VCARD") ||
				contentType.startsWith("TEXT/X-VCALENDAR"));

			// Versions are compared by exact string equality. For example, "9.0.2" without the
			// trailing dot does not match "9.0.2." and gets the encoded form.
			if ( strEncode &&
			     serverVersion != null &&
			     !serverVersion.equals("9.0.2.") &&
			     !serverVersion.equals("9.0.4.0") &&
			     !serverVersion.equals("9.0.4.0 A")) {

			   // A null string with a vCard or vCalendar type is still written under
			   // "BinaryEncodedString", with a null value.
			   String content64 = null;

			   // Bytes use the charset named in the content type. An unknown charset falls back to
			   // UTF-8 here, and unmarshall decodes it with UTF-8 as well.
			   if (message.mContent != null) {
			      /* Encode with the character set
				 taken from the content type.*/
			      content64 = Base64.encode( convertStringToBytes((String)message.mContent, message.getContentType()));
			   }
			     
			   content = new Parameter("BinaryEncodedString", stringClass == null ? (stringClass = class$("java.lang.String")) : stringClass, content64, null);
		
			   xjmr.marshall(inScopeEncStyle, parameterClass == null ? (parameterClass = class$("org.apache.soap.rpc.Parameter")) : parameterClass, content, null, sink, nsStack, ctx);
		
			   sink.write(StringUtils.lineSeparator);
			
			} else {
			
				content = new Parameter("content", stringClass == null ? (stringClass = class$("java.lang.String")) : stringClass, message.mContent, null);
		
				xjmr.marshall(inScopeEncStyle, parameterClass == null ? (parameterClass = class$("org.apache.soap.rpc.Parameter")) : parameterClass, content, null, sink, nsStack, ctx);
		
				sink.write(StringUtils.lineSeparator);
			}
		} else if (type == TYPE_MULTIPART) {
		   content = new Parameter("content-multipart",multiPartClass == null ? (multiPartClass = class$("oracle.panama.messaging.common.MultiPart")) : multiPartClass, message.mContent, null);		
                   xjmr.marshall(inScopeEncStyle, parameterClass == null ? (parameterClass = class$("org.apache.soap.rpc.Parameter")) : parameterClass, content, null, sink, nsStack, ctx);
                   sink.write(StringUtils.lineSeparator);
               
      		} else if (type == TYPE_HASHTABLE) {
		   content = new Parameter("content-hashtable",hashtableClass == null ? (hashtableClass = class$("java.util.Hashtable")) : hashtableClass, message.mContent, null);
		   xjmr.marshall(inScopeEncStyle, parameterClass == null ? (parameterClass = class$("org.apache.soap.rpc.Parameter")) : parameterClass, content, null, sink, nsStack, ctx);
		   sink.write(StringUtils.lineSeparator);
		
		} else if( type == TYPE_EMSMESSAGE ) {
			content = new Parameter("content-emsmessage",emsMessageClass == null ? (emsMessageClass = class$("oracle.panama.messaging.common.ems.EMSMessage")) : emsMessageClass, message.mContent,null);
			xjmr.marshall(inScopeEncStyle, parameterClass == null ? (parameterClass = class$("org.apache.soap.rpc.Parameter")) : parameterClass, content, null, sink, nsStack, ctx);
			sink.write(StringUtils.lineSeparator);
		} else if( type == TYPE_OTA_SETTING ) {
			content = new Parameter("content-ota-setting",syncOtaSettingClass == null ? (syncOtaSettingClass = class$("oracle.panama.messaging.common.SyncOTASetting")) : syncOtaSettingClass, message.mContent,null);
			xjmr.marshall(inScopeEncStyle, parameterClass == null ? (parameterClass = class$("org.apache.soap.rpc.Parameter")) : parameterClass, content, null, sink, nsStack, ctx);
			sink.write(StringUtils.lineSeparator);
		} else if( type == TYPE_ENCODEDSMS) {
			content = new Parameter("content-encodedsms",encodedSmsClass == null ? (encodedSmsClass = class$("oracle.panama.messaging.common.EncodedSMS")) : encodedSmsClass, message.mContent,null);
			xjmr.marshall(inScopeEncStyle, parameterClass == null ? (parameterClass = class$("org.apache.soap.rpc.Parameter")) : parameterClass, content, null, sink, nsStack, ctx);
			sink.write(StringUtils.lineSeparator);
		}

		// Headers and subject are always written after the content member, even when null.
		content  = new Parameter("headers", hashtableClass == null ? (hashtableClass = class$("java.util.Hashtable")) : hashtableClass, message.headers, null);
                xjmr.marshall(inScopeEncStyle, parameterClass == null ? (parameterClass = class$("org.apache.soap.rpc.Parameter")) : parameterClass, content, null, sink, nsStack, ctx);
                sink.write(StringUtils.lineSeparator);

		content  = new Parameter("subject", stringClass == null ? (stringClass = class$("java.lang.String")) : stringClass, message.mSubject, null);
                xjmr.marshall(inScopeEncStyle, parameterClass == null ? (parameterClass = class$("org.apache.soap.rpc.Parameter")) : parameterClass, content, null, sink, nsStack, ctx);
                sink.write(StringUtils.lineSeparator);


		// Write the struct end tag as defined by SOAP Encoding.
		sink.write("</" + context + '>');

		// Pop the namespace scope.
		nsStack.popScope();
	}


	/**
	 * Method to convert an incoming String object to a
	 * byte array, using the charset of the given content type
	 * and falling back to UTF-8.
	 */
	public static byte[] convertStringToBytes(String value,
						  String encoding)
		throws UnsupportedEncodingException {

	        // value must be non-null, since getBytes is called on it unconditionally.
	        String mimeType = "UTF-8";

	        if (encoding != null &&
		    encoding.length() > 0) {
	               mimeType = MessageSerializer.getMimeType(encoding);
	        }
		byte[] bytes = null;
		// An unsupported charset name taken from the content type falls back to UTF-8 instead of
		// failing.
		try {
			bytes =  value.getBytes(mimeType);
		} catch (UnsupportedEncodingException ex){
			bytes =  value.getBytes("UTF-8");
		}
		return bytes;
	}


	/**
	 * Method to get the charset from a content type string,
	 * defaulting to UTF-8.
	 */
	public static String getMimeType(String contentType) {

		 String mimeType = "UTF-8";

		 if (contentType != null &&
		     contentType.length() > 0) {

		    String contentTypeLower = contentType.toLowerCase();

		    // The "> 0" test means a content type that starts with "charset" is not parsed and
		    // yields UTF-8. The search runs on the lower-cased copy but the index is applied to
		    // the original, so the charset keeps its case.
		    if (contentTypeLower.indexOf("charset") > 0) {

		           int charsetIndex = contentTypeLower.indexOf("charset");

		           // This takes everything after "charset". For "text/x-vcard; charset=ISO-8859-1"
		           // the index is 14 and substring(21) is "=ISO-8859-1". The "=" strip below then
		           // leaves "ISO-8859-1". Any parameter after the charset is cut off at ';'.
		           mimeType = contentType.substring(
		                             (charsetIndex + 7)).trim();

		           if (mimeType.startsWith("=")) {
		                   mimeType = mimeType.substring(1).trim();
		           }

		           int paramIndex = mimeType.indexOf(';');
		           if (paramIndex >= 0) {
		                   mimeType = mimeType.substring(0, paramIndex).trim();
		           }

		           // "charset" followed by nothing, or only by "=", falls back to UTF-8.
		           if (mimeType == null ||
			       mimeType.length() == 0) {
		                   mimeType = "UTF-8";
		            }
		    }
		 }
		 return mimeType;
        }

	public Bean unmarshall(String inScopeEncStyle, QName elementType, Node src,
                   XMLJavaMappingRegistry xjmr, SOAPContext ctx)
                                throws IllegalArgumentException{

		// Get the first child element of the element node.
		Element root = (Element) src;
		// Members are matched by tag name in any order. Unknown tags are ignored, and a repeated
		// tag overwrites the earlier value.
		Element tempEl = DOMUtils.getFirstChildElement(root);

		Message message;
		// Create a Message instance.
		try {
			// Message needs an accessible no-argument constructor. Any failure to create one is
			// rethrown as IllegalArgumentException.
			message = (Message)(messageClass == null ? (messageClass = class$("oracle.panama.messaging.common.Message")) : messageClass).newInstance();
		}
		catch (Exception e) {
			throw new IllegalArgumentException("Problem instantiating bean: " + e.getMessage());
		}

		byte[] encodedContent = null;

		// Deserialize the struct members one by one.
		while (tempEl != null) {
			// Delegate the parameter unmarshall to Apache SOAP.
			Bean paramBean;
			paramBean = xjmr.unmarshall(inScopeEncStyle, RPCConstants.Q_ELEM_PARAMETER, tempEl, ctx);

			// Get the Parameter object.
			Parameter parameter = (Parameter) paramBean.value;

			// The member name is the same as the element name.
			String tagName = tempEl.getTagName();
			if ( tagName.equals("content")){
			 message.mContent= (String) parameter.getValue();
			}
			if ( tagName.equals("content_base64")){
			 byte[] contentByteArray = Base64.decode((String)parameter.getValue());
			 message.mContent = contentByteArray ;
			}
			if ( tagName.equals("content-multipart")){
			 message.mContent = (MultiPart)parameter.getValue();
			}
			if (tagName.equals("content-hashtable")){
			 message.mContent = (java.util.Hashtable)parameter.getValue();
			}
			if ( tagName.equals("headers")){
			 message.headers = (java.util.Hashtable)parameter.getValue();
			}
			if ( tagName.equals("subject")){
			 message.mSubject = (String)parameter.getValue();
			}
			if ( tagName.equals("content-emsmessage")){
			 message.mContent = (EMSMessage)parameter.getValue();
			}
			if ( tagName.equals("content-encodedsms"))
			{
			 message.mContent = (EncodedSMS)parameter.getValue();
			}
			if ( tagName.equals("content-ota-setting"))
			{
			 message.mContent = (SyncOTASetting)parameter.getValue();
			}
			if ( tagName.equals("BinaryEncodedString"))
			{
			 // Decoded after all members are read, so the charset comes from the headers.
			 encodedContent = Base64.decode((String)parameter.getValue());
			}

			// Go to the next member, if any.
			tempEl = DOMUtils.getNextSiblingElement(tempEl);
		}

		if (encodedContent != null) {
		  try {
			message.mContent = new String(encodedContent, MessageSerializer.getMimeType
						      (message.getContentType()));
		  } catch (UnsupportedEncodingException ex) {
			// An unknown charset falls back to UTF-8, as in convertStringToBytes.
			try {
				message.mContent = new String(encodedContent, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalArgumentException(e.getMessage());
			}
		  }
		}

		return new Bean((messageClass == null ? (messageClass = class$("oracle.panama.messaging.common.Message")) : messageClass), message);
	}
    /** Loads a class by name, rethrowing a missing class as NoClassDefFoundError. */
    static Class class$(String name) {
    	try {
    		return Class.forName(name);
	} catch (ClassNotFoundException e) {
    		throw new NoClassDefFoundError(e.getMessage());
	}
    }


}
