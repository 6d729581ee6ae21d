/*
 * Encodes an email address as a SOAP structure. marshall opens the element and a namespace scope,
 * writes the inherited fields through the parent serializer, adds the mode and a fixed address
 * type marker, and then closes both. unmarshall creates an empty EmailAddressData, lets the parent
 * fill the shared fields, and then reads mode in a second pass over the same children.
 */
package oracle.panama.messaging.push.soap;

import oracle.panama.messaging.push.EmailAddressData;

import org.apache.soap.rpc.RPCConstants;
import org.apache.soap.util.StringUtils;
import org.apache.soap.util.xml.QName;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EmailAddressDataSerializer extends DeviceAddressDataSerializer {
    public void marshall(String inScopeEncStyle, Class javaType, Object src, Object context, java.io.Writer sink,
            org.apache.soap.util.xml.NSStack nsStack, org.apache.soap.util.xml.XMLJavaMappingRegistry xjmr,
            org.apache.soap.rpc.SOAPContext ctx)
            throws IllegalArgumentException, java.io.IOException {
        // The scope pushed here is popped at the end, which keeps namespace declarations from the
        // header local to this element. An IOException in between leaves the scope pushed.
        nsStack.pushScope();
        org.apache.soap.encoding.soapenc.SoapEncUtils.generateStructureHeader(inScopeEncStyle, javaType, context, sink, nsStack, xjmr);
        sink.write(StringUtils.lineSeparator);
        EmailAddressData data = (EmailAddressData) src;
        serialize(inScopeEncStyle, data, sink, nsStack, xjmr, ctx);
        // context holds the element name that the header used, so this closing tag matches the
        // opening one.
        sink.write("</"+context+'>');
        nsStack.popScope();
    }

    protected void serialize(String inScopeEncStyle, EmailAddressData data, java.io.Writer sink,
            org.apache.soap.util.xml.NSStack nsStack, org.apache.soap.util.xml.XMLJavaMappingRegistry xjmr,
            org.apache.soap.rpc.SOAPContext ctx)
            throws IllegalArgumentException, java.io.IOException {
        super.serialize(inScopeEncStyle, data, sink, nsStack, xjmr, ctx);
        // Runs after the parent's fields, so mode and addressType are the last two children.
        org.apache.soap.rpc.Parameter param = new org.apache.soap.rpc.Parameter("mode", String.class, data.getMode(), null);
        xjmr.marshall(inScopeEncStyle, org.apache.soap.rpc.Parameter.class, param, null, sink, nsStack, ctx);
        sink.write(StringUtils.lineSeparator);
        // A constant marker written for the receiver. This class's deserialize does not read it
        // back.
        param = new org.apache.soap.rpc.Parameter("addressType", String.class, "email", null);
        xjmr.marshall(inScopeEncStyle, org.apache.soap.rpc.Parameter.class, param, null, sink, nsStack, ctx);
        sink.write(StringUtils.lineSeparator);
    }

    public org.apache.soap.util.Bean unmarshall(String inScopeEncStyle, QName elementType, Node src,
            org.apache.soap.util.xml.XMLJavaMappingRegistry xjmr, org.apache.soap.rpc.SOAPContext ctx)
            throws IllegalArgumentException {
        Element root = (Element)src;
        EmailAddressData target = null;
        try {
            // Reflection needs an accessible no-argument constructor. Any failure is rethrown as
            // IllegalArgumentException carrying only the cause's message.
            target = EmailAddressData.class.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Problem instantiating bean: " + e.getMessage());
        }
        deserialize(target, inScopeEncStyle, root, xjmr, ctx);
        return new org.apache.soap.util.Bean(EmailAddressData.class, target);
    }

    protected void deserialize(EmailAddressData target, String inScopeEncStyle, Element root,
            org.apache.soap.util.xml.XMLJavaMappingRegistry xjmr, org.apache.soap.rpc.SOAPContext ctx)
            throws IllegalArgumentException {
        // The parent fills the shared fields first. This loop then decodes every child again but
        // acts only on mode, so the shared elements are unmarshalled twice.
        super.deserialize(target, inScopeEncStyle, root, xjmr, ctx);
        for (Element tempEl = org.apache.soap.util.xml.DOMUtils.getFirstChildElement(root); tempEl != null; tempEl = org.apache.soap.util.xml.DOMUtils.getNextSiblingElement(tempEl)) {
            org.apache.soap.util.Bean paramBean = xjmr.unmarshall(inScopeEncStyle, RPCConstants.Q_ELEM_PARAMETER, tempEl, ctx);
            org.apache.soap.rpc.Parameter param = (org.apache.soap.rpc.Parameter)(paramBean.value);
            String tagName = tempEl.getTagName();
            if (tagName.equals("mode")) {
                target.setMode((String)(param.getValue()));
            }
        }
    }
}
