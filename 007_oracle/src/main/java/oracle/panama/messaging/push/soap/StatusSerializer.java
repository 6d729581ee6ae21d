/*
 * Converts a push Status object to and from a SOAP-encoded XML struct for the Apache SOAP mapping
 * registry. marshall writes the struct's opening tag, then one child element per Status field, and
 * then closes the element. It writes each child by wrapping the field in a Parameter and handing
 * it back to the registry. unmarshall walks the child elements, has the registry decode each one
 * as a Parameter, and copies each value into a fresh Status by tag name. The element names written
 * by marshall and the tag names tested by unmarshall must stay in step, or a field is silently
 * dropped on the round trip.
 */
package oracle.panama.messaging.push.soap;

import java.io.IOException;
import java.io.Writer;

import oracle.panama.messaging.push.AddressData;
import oracle.panama.messaging.push.EmailAddressData;
import oracle.panama.messaging.push.PhoneAddressData;
import oracle.panama.messaging.push.Status;
import oracle.panama.messaging.push.WAPPushAddressData;

import org.apache.soap.encoding.soapenc.SoapEncUtils;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.util.Bean;
import org.w3c.dom.Node;

public class StatusSerializer implements org.apache.soap.util.xml.Serializer, 
                        org.apache.soap.util.xml.Deserializer
{
    /**
     * Lazily filled caches shared by both directions: each ternary below loads its class by name
     * on first use and reuses the stored Class object after that.
     */
    static Class stringClass;
    static Class parameterClass;
    static Class emailAddressDataClass;
    static Class phoneAddressDataClass;
    static Class wapPushAddressDataClass;
    static Class addressDataClass;
    static Class statusClass;
    static Class integerClass;

    /**
     * Writes src, which must be a Status or the cast throws ClassCastException, as the element
     * named by context. The namespace scope pushed first is popped only after the closing tag, so
     * anything declared for this struct stays in effect for every child, including a nested
     * failover Status.
     */
    public void marshall(String inScopeEncStyle, 
                         Class javaType, 
                         Object src, 
                         Object context, 
                         Writer sink, 
                         org.apache.soap.util.xml.NSStack nsStack, 
                         org.apache.soap.util.xml.XMLJavaMappingRegistry xjmr, 
                         SOAPContext ctx) throws java.lang.IllegalArgumentException, IOException 
    {
        nsStack.pushScope();
        // Emits the opening tag, using context as the element name and javaType for its type; the
        // closing tag at the end rebuilds the name from the same context object.
        SoapEncUtils.generateStructureHeader(inScopeEncStyle, javaType, context, sink, nsStack, xjmr);
        sink.write(org.apache.soap.util.StringUtils.lineSeparator);
        Status status = (Status)src;
        // Generate marshalling code for public field: java.lang.String mContent
        org.apache.soap.rpc.Parameter param = new org.apache.soap.rpc.Parameter("content", (stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass, status.mContent, null);
        xjmr.marshall(inScopeEncStyle, (parameterClass == null) ? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx);
        sink.write(org.apache.soap.util.StringUtils.lineSeparator);
        // Generate marshalling code for public field: java.lang.String messageID
        param = new org.apache.soap.rpc.Parameter("messageID", (stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass, status.messageID, null);
        xjmr.marshall(inScopeEncStyle, (parameterClass == null) ? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx);
        sink.write(org.apache.soap.util.StringUtils.lineSeparator);
        // Generate marshalling code for public field: oracle.panama.messaging.push.AddressData address
        if (status.address instanceof EmailAddressData)
        {
        param = new org.apache.soap.rpc.Parameter("address-email", (emailAddressDataClass == null) ? (emailAddressDataClass = loadClass("oracle.panama.messaging.push.EmailAddressData")) : emailAddressDataClass, status.address, null);
        xjmr.marshall(inScopeEncStyle, (parameterClass == null) ? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx);
        sink.write(org.apache.soap.util.StringUtils.lineSeparator);
        }
        else if (status.address instanceof PhoneAddressData)
        {
        param = new org.apache.soap.rpc.Parameter("address-phone", (phoneAddressDataClass == null) ? (phoneAddressDataClass = loadClass("oracle.panama.messaging.push.PhoneAddressData")) : phoneAddressDataClass, status.address, null);
        xjmr.marshall(inScopeEncStyle, (parameterClass == null) ? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx);
        sink.write(org.apache.soap.util.StringUtils.lineSeparator);
        }
        else if (status.address instanceof WAPPushAddressData)
        {
        param = new org.apache.soap.rpc.Parameter("address-wap", (wapPushAddressDataClass == null) ? (wapPushAddressDataClass = loadClass("oracle.panama.messaging.push.WAPPushAddressData")) : wapPushAddressDataClass, status.address, null);
        xjmr.marshall(inScopeEncStyle, (parameterClass == null) ? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx);
        sink.write(org.apache.soap.util.StringUtils.lineSeparator);
        }
        else if (status.address instanceof AddressData)
        {
        param = new org.apache.soap.rpc.Parameter("address", (addressDataClass == null) ? (addressDataClass = loadClass("oracle.panama.messaging.push.AddressData")) : addressDataClass, status.address, null);
        xjmr.marshall(inScopeEncStyle, (parameterClass == null) ? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx);
        sink.write(org.apache.soap.util.StringUtils.lineSeparator);
        }
        // Generate marshalling code for public field: int mType
        param = new org.apache.soap.rpc.Parameter("type", int.class, new Integer(status.mType), null);
        xjmr.marshall(inScopeEncStyle, (parameterClass == null) ? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx);
        sink.write(org.apache.soap.util.StringUtils.lineSeparator);
        // Generate marshalling code for public field: long timestamp
        param = new org.apache.soap.rpc.Parameter("timestamp", long.class, new Long(status.timestamp), null);
        xjmr.marshall(inScopeEncStyle, (parameterClass == null) ? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx);
        sink.write(org.apache.soap.util.StringUtils.lineSeparator);
        // Generate marshalling code for public field: java.lang.String transport
        param = new org.apache.soap.rpc.Parameter("transport", (stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass, status.transport, null);
        xjmr.marshall(inScopeEncStyle, (parameterClass == null) ? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx);
        sink.write(org.apache.soap.util.StringUtils.lineSeparator);
        // Generate marshalling code for public field: oracle.panama.messaging.push.Status failoverStatus
        param = new org.apache.soap.rpc.Parameter("failover_status", (statusClass == null) ? (statusClass = loadClass("oracle.panama.messaging.push.Status")) : statusClass, status.failoverStatus, null);
        xjmr.marshall(inScopeEncStyle, (parameterClass == null) ? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx);
        sink.write(org.apache.soap.util.StringUtils.lineSeparator);
        // Generate marshalling code for public field: java.lang.String originalMessageID
        param = new org.apache.soap.rpc.Parameter("original_msg_id", (stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass, status.originalMessageID, null);
        xjmr.marshall(inScopeEncStyle, (parameterClass == null) ? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx);
        // Generate marshalling code for public field: int failoverOrder
	      Integer failoverOrder = new Integer(status.failoverOrder);
        // Unlike mType, this int is declared as java.lang.Integer rather than int.class;
        // unmarshall unboxes both through the same Integer cast.
        param = new org.apache.soap.rpc.Parameter("failover_order", (integerClass == null) ? (integerClass = loadClass("java.lang.Integer")) : integerClass, failoverOrder, null);
        xjmr.marshall(inScopeEncStyle, (parameterClass == null) ? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx);
	      // Generate marshalling code for public field: int totalFailovers
	      Integer totalFailovers = new Integer(status.totalFailovers);
	      param = new org.apache.soap.rpc.Parameter("total_failovers", (integerClass == null) ? (integerClass = loadClass("java.lang.Integer")) : integerClass, totalFailovers, null);
	      xjmr.marshall(inScopeEncStyle, (parameterClass == null) ? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx);
        sink.write(org.apache.soap.util.StringUtils.lineSeparator);
        // Closing tag built from context's string form, matching the name used by the header
        // written at the start.
        sink.write(new StringBuffer().append("</").append(context).append('>').toString());
        nsStack.popScope();

    } //marshall

    /**
     * Builds a Status from the element src by decoding every child element. Fields whose element
     * is absent keep whatever the no-argument constructor set. Unknown child elements are still
     * decoded by the registry but then ignored.
     */
    public Bean unmarshall(String inScopeEncStyle, 
                           org.apache.soap.util.xml.QName elementType, 
                           Node src, 
                           org.apache.soap.util.xml.XMLJavaMappingRegistry xjmr, 
                           SOAPContext ctx) throws java.lang.IllegalArgumentException {
        org.w3c.dom.Element root = (org.w3c.dom.Element)src;
        org.w3c.dom.Element tempEl = org.apache.soap.util.xml.DOMUtils.getFirstChildElement(root);
        Status status;
        try 
        {
            // Status needs an accessible no-argument constructor. Reflection failures are rethrown
            // as IllegalArgumentException with the original message. An error from loadClass is an
            // Error, not an Exception, so it passes through uncaught.
            status = (Status) ((statusClass == null) ? (statusClass = loadClass("oracle.panama.messaging.push.Status")) : statusClass).newInstance();
        } 
        catch (Exception e) 
        {
            throw new java.lang.IllegalArgumentException(new StringBuffer().append("Problem instantiating bean: ").append(e.getMessage()).toString());
        }
        for (; tempEl != null; tempEl = org.apache.soap.util.xml.DOMUtils.getNextSiblingElement(tempEl)) 
        {
            // Every child is decoded as a generic Parameter element: the registry picks the
            // value's type from the element's encoding, and the tag name below decides which field
            // receives it.
            Bean paramBean = xjmr.unmarshall(inScopeEncStyle, org.apache.soap.rpc.RPCConstants.Q_ELEM_PARAMETER, tempEl, ctx);
            org.apache.soap.rpc.Parameter param = (org.apache.soap.rpc.Parameter) paramBean.value;
            String tagName = tempEl.getTagName();
               // The tests are independent ifs, not else-if, so each tag is compared with every
               // name, and a repeated tag lets the later element in document order overwrite the
               // earlier value. A value of an unexpected type fails its cast with
               // ClassCastException, and a null value under type, timestamp, failover_order or
               // total_failovers fails on unboxing.
               if (tagName.equals("type")) 
               {
                 status.mType = ((Integer)param.getValue()).intValue();
               }
               if (tagName.equals("timestamp")) 
               {
                 status.timestamp = ((Long)param.getValue()).longValue();
               }
               // All four address tags write the same field, so if several address elements
               // appear, the last one wins; each cast only checks the decoded type against its
               // tag.
               if (tagName.equals("address")) 
               {
                 status.address = (AddressData)param.getValue();
               }
               if (tagName.equals("address-email")) 
               {
                 status.address = (EmailAddressData)param.getValue();
               }
               if (tagName.equals("address-phone")) 
               {
                 status.address = (PhoneAddressData)param.getValue();
               }
               if (tagName.equals("address-wap")) 
               {
                 status.address = (WAPPushAddressData)param.getValue();
               }
               if (tagName.equals("content")) 
               {
                 status.mContent = (String)param.getValue();
               }
               if (tagName.equals("messageID")) 
               {
                 status.messageID = (String)param.getValue();
               }
               if (tagName.equals("transport")) 
               {
                 status.transport = (String)param.getValue();
               }
            if (tagName.equals("original_msg_id"))
            {
              status.originalMessageID = (String)param.getValue();
            }
            if (tagName.equals("failover_order"))
            {
              status.failoverOrder = ((Integer)param.getValue()).intValue();
            }
            if (tagName.equals("total_failovers"))
            {
              status.totalFailovers = ((Integer)param.getValue()).intValue();
            }
            if (tagName.equals("failover_status"))
              {
                status.failoverStatus = (Status)param.getValue();
              }
        }

        // Returns the Status paired with its class, the pair form a Deserializer hands back to the
        // registry.
        return new Bean(((statusClass == null) ? (statusClass = loadClass("oracle.panama.messaging.push.Status")) : statusClass), status);

    } //unmarshall

    /**
     * Resolves a class with Class.forName and turns ClassNotFoundException into
     * NoClassDefFoundError, an unchecked Error, so the inline lazy lookups in marshall and
     * unmarshall need no throws clause or try block.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
