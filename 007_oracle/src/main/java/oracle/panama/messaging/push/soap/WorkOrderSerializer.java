/*
 * Converts a push WorkOrder to and from a SOAP-encoded struct with three children: the message id,
 * one address element whose tag names the address subtype, and the transport. marshall wraps each
 * field in a Parameter and passes it back to the Apache SOAP mapping registry between the struct's
 * opening and closing tags. unmarshall decodes each child element through the same registry and
 * assigns its value by tag name. The tag strings in both methods must match for a field to survive
 * the round trip, and Class objects are resolved once by name into shared static caches.
 */
package oracle.panama.messaging.push.soap;

import java.io.IOException;
import java.io.Writer;

import oracle.panama.messaging.push.AddressData;
import oracle.panama.messaging.push.DeviceAddressData;
import oracle.panama.messaging.push.EmailAddressData;
import oracle.panama.messaging.push.IMAddressData;
import oracle.panama.messaging.push.PhoneAddressData;
import oracle.panama.messaging.push.UserAddressData;
import oracle.panama.messaging.push.WAPPushAddressData;
import oracle.panama.messaging.push.WorkOrder;

import org.apache.soap.encoding.soapenc.SoapEncUtils;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.util.Bean;
import org.w3c.dom.Node;

public class WorkOrderSerializer implements org.apache.soap.util.xml.Serializer, 
                        org.apache.soap.util.xml.Deserializer
{
    /**
     * Each slot starts null, is filled by loadClass the first time a ternary below needs it, and
     * is reused by later calls in either direction.
     */
    static Class stringClass;
    static Class parameterClass;
    static Class emailAddressDataClass;
    static Class phoneAddressDataClass;
    static Class wapPushAddressDataClass;
    static Class imAddressDataClass;
    static Class userAddressDataClass;
    static Class deviceAddressDataClass;
    static Class addressDataClass;
    static Class workOrderClass;

    /**
     * Writes src, which must be a WorkOrder, as the element named by context. The namespace scope
     * pushed first is popped only after the closing tag, so anything declared in the header stays
     * in effect for each child element.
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
        // Writes the opening tag, using context as the element name; the closing tag at the end
        // rebuilds the name from the same object, so the two match.
        SoapEncUtils.generateStructureHeader(inScopeEncStyle, javaType, context, sink, nsStack, xjmr);
        sink.write(org.apache.soap.util.StringUtils.lineSeparator);
        WorkOrder workOrder = (WorkOrder)src;
        // Generate marshalling code for public field: java.lang.String messageID
        org.apache.soap.rpc.Parameter param = new org.apache.soap.rpc.Parameter("messageID", (stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass, workOrder.messageID, null);
        xjmr.marshall(inScopeEncStyle, (parameterClass == null) ? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx);
        sink.write(org.apache.soap.util.StringUtils.lineSeparator);
        // Generate marshalling code for public field: oracle.panama.messaging.push.AddressData address
        if (workOrder.address instanceof EmailAddressData)
        {
        param = new org.apache.soap.rpc.Parameter("address-email", (emailAddressDataClass == null) ? (emailAddressDataClass = loadClass("oracle.panama.messaging.push.EmailAddressData")) : emailAddressDataClass, workOrder.address, null);
        xjmr.marshall(inScopeEncStyle, (parameterClass == null) ? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx);
        sink.write(org.apache.soap.util.StringUtils.lineSeparator);
        }
        else if (workOrder.address instanceof PhoneAddressData)
        {
        param = new org.apache.soap.rpc.Parameter("address-phone", (phoneAddressDataClass == null) ? (phoneAddressDataClass = loadClass("oracle.panama.messaging.push.PhoneAddressData")) : phoneAddressDataClass, workOrder.address, null);
        xjmr.marshall(inScopeEncStyle, (parameterClass == null) ? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx);
        sink.write(org.apache.soap.util.StringUtils.lineSeparator);
        }
        else if (workOrder.address instanceof WAPPushAddressData)
        {
        param = new org.apache.soap.rpc.Parameter("address-wap", (wapPushAddressDataClass == null) ? (wapPushAddressDataClass = loadClass("oracle.panama.messaging.push.WAPPushAddressData")) : wapPushAddressDataClass, workOrder.address, null);
        xjmr.marshall(inScopeEncStyle, (parameterClass == null) ? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx);
        sink.write(org.apache.soap.util.StringUtils.lineSeparator);
        }
        else if (workOrder.address instanceof IMAddressData)
        {
        param = new org.apache.soap.rpc.Parameter("address-im", (imAddressDataClass == null) ? (imAddressDataClass = loadClass("oracle.panama.messaging.push.IMAddressData")) : imAddressDataClass, workOrder.address, null);
        xjmr.marshall(inScopeEncStyle, (parameterClass == null) ? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx);
        sink.write(org.apache.soap.util.StringUtils.lineSeparator);
        }
        else if (workOrder.address instanceof UserAddressData)
        {
            param = new org.apache.soap.rpc.Parameter("address-user", (userAddressDataClass == null) ? (userAddressDataClass = loadClass("oracle.panama.messaging.push.UserAddressData")) : userAddressDataClass, workOrder.address, null);
            xjmr.marshall(inScopeEncStyle, (parameterClass == null) ? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx);
            sink.write(org.apache.soap.util.StringUtils.lineSeparator);
        }
        else if (workOrder.address instanceof DeviceAddressData)
        {
            param = new org.apache.soap.rpc.Parameter("address-device", (deviceAddressDataClass == null) ? (deviceAddressDataClass = loadClass("oracle.panama.messaging.push.DeviceAddressData")) : deviceAddressDataClass, workOrder.address, null);
            xjmr.marshall(inScopeEncStyle, (parameterClass == null) ? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx);
            sink.write(org.apache.soap.util.StringUtils.lineSeparator);
        }
        else if (workOrder.address instanceof AddressData)
        {
        param = new org.apache.soap.rpc.Parameter("address", (addressDataClass == null) ? (addressDataClass = loadClass("oracle.panama.messaging.push.AddressData")) : addressDataClass, workOrder.address, null);
        xjmr.marshall(inScopeEncStyle, (parameterClass == null) ? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx);
        sink.write(org.apache.soap.util.StringUtils.lineSeparator);
        }

        // Generate marshalling code for public field: java.lang.String transport
        param = new org.apache.soap.rpc.Parameter("transport", (stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass, workOrder.transport, null);
        xjmr.marshall(inScopeEncStyle, (parameterClass == null) ? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx);
        sink.write(org.apache.soap.util.StringUtils.lineSeparator);
        // Closing tag built from context's string form, matching the header written at the start.
        sink.write(new StringBuffer().append("</").append(context).append('>').toString());
        nsStack.popScope();

    } //marshall

    /**
     * Builds a WorkOrder from src by decoding each child element as a Parameter and copying its
     * value by tag name. Missing elements leave constructor defaults, and unknown elements are
     * decoded and then dropped.
     */
    public Bean unmarshall(String inScopeEncStyle, 
                           org.apache.soap.util.xml.QName elementType, 
                           Node src, 
                           org.apache.soap.util.xml.XMLJavaMappingRegistry xjmr, 
                           SOAPContext ctx) throws java.lang.IllegalArgumentException {
        org.w3c.dom.Element root = (org.w3c.dom.Element)src;
        org.w3c.dom.Element tempEl = org.apache.soap.util.xml.DOMUtils.getFirstChildElement(root);
        WorkOrder order;
        try {
            // WorkOrder needs an accessible no-argument constructor. Reflection failures become
            // IllegalArgumentException with the original message, while an Error from loadClass
            // passes through uncaught.
            order = (WorkOrder) ((workOrderClass == null) ? (workOrderClass = loadClass("oracle.panama.messaging.push.WorkOrder")) : workOrderClass).newInstance();
        } 
        catch (Exception e) 
        {
            throw new java.lang.IllegalArgumentException(new StringBuffer().append("Problem instantiating bean: ").append(e.getMessage()).toString());
        }
        for (; tempEl != null; tempEl = org.apache.soap.util.xml.DOMUtils.getNextSiblingElement(tempEl)) 
        {
            // The registry decodes the child as a generic Parameter: the value's runtime type
            // comes from the element's encoding, and the casts below only check it against the
            // tag.
            Bean paramBean = xjmr.unmarshall(inScopeEncStyle, org.apache.soap.rpc.RPCConstants.Q_ELEM_PARAMETER, tempEl, ctx);
            org.apache.soap.rpc.Parameter param = (org.apache.soap.rpc.Parameter) paramBean.value;
            String tagName = tempEl.getTagName();
               // Seven tags all feed the single address field through separate ifs, so if several
               // address elements appear, the last one in document order wins. A decoded value
               // whose type differs from its tag's cast throws ClassCastException.
               if (tagName.equals("address")) 
               {
                 order.address = (AddressData)param.getValue();
               }
               if (tagName.equals("address-email")) 
               {
                 order.address = (EmailAddressData)param.getValue();
               }
               if (tagName.equals("address-phone")) 
               {
                 order.address = (PhoneAddressData)param.getValue();
               }
               if (tagName.equals("address-wap")) 
               {
                 order.address = (WAPPushAddressData)param.getValue();
               }
            if (tagName.equals("address-im"))
            {
              order.address = (IMAddressData)param.getValue();
            }
            if (tagName.equals("address-user"))
            {
              order.address = (UserAddressData)param.getValue();
            }
            if (tagName.equals("address-device"))
            {
              order.address = (DeviceAddressData)param.getValue();
            }
               // messageID and transport are assigned exactly as decoded, so an element carrying a
               // null value sets the field to null, and a repeated tag keeps the last value.
               if (tagName.equals("messageID")) 
               {
                 order.messageID = (String)param.getValue();
               }
               if (tagName.equals("transport")) 
               {
                 order.transport = (String)param.getValue();
               }
        }

        // Returns the order paired with WorkOrder's class, the pair form a Deserializer hands back
        // to the registry.
        return new Bean(((workOrderClass == null) ? (workOrderClass = loadClass("oracle.panama.messaging.push.WorkOrder")) : workOrderClass), order);

    } //unmarshall

    /**
     * Turns ClassNotFoundException from Class.forName into NoClassDefFoundError, which is
     * unchecked, so the inline lazy lookups in both methods need no try block.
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
