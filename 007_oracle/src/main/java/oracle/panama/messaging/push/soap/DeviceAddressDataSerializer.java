/*
 * Turns a DeviceAddressData into a SOAP-encoded struct element and back, relying on
 * AddressDataSerializer for the shared fields. marshall opens a namespace scope and writes the
 * struct header. It then lets serialize write the fields, appends an addressType parameter with
 * the value "device", and closes the element and the scope. unmarshall creates an empty
 * DeviceAddressData and lets deserialize fill it; no method here reads the addressType element
 * back. The shown subclasses override marshall without calling this one, so they never write the
 * "device" marker.
 */
package oracle.panama.messaging.push.soap;

import oracle.panama.messaging.push.DeviceAddressData;

import org.apache.soap.rpc.RPCConstants;
import org.apache.soap.util.StringUtils;
import org.apache.soap.util.xml.QName;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Serializer for DeviceAddressData. It writes the inherited fields, then (from marshall only) an "addressType" marker "device", so that subclass serializers can add their own fields and marker.
 */
public class DeviceAddressDataSerializer extends AddressDataSerializer {
    public void marshall(String inScopeEncStyle, Class javaType, Object src, Object context, java.io.Writer sink,
            org.apache.soap.util.xml.NSStack nsStack, org.apache.soap.util.xml.XMLJavaMappingRegistry xjmr,
            org.apache.soap.rpc.SOAPContext ctx)
            throws IllegalArgumentException, java.io.IOException {
        // The pushed scope holds any namespace declarations the header makes, and it is popped
        // only after the closing tag, so those declarations cover the whole element.
        nsStack.pushScope();
        org.apache.soap.encoding.soapenc.SoapEncUtils.generateStructureHeader(inScopeEncStyle, javaType, context, sink, nsStack, xjmr);
        sink.write(StringUtils.lineSeparator);
        DeviceAddressData data = (DeviceAddressData) src;
        serialize(inScopeEncStyle, data, sink, nsStack, xjmr, ctx);
        // The marker is written here and not in serialize, so subclass serialize overloads that
        // chain through super do not inherit it; the registry marshals the Parameter as an
        // addressType child element.
        org.apache.soap.rpc.Parameter marker = new org.apache.soap.rpc.Parameter("addressType", String.class, "device", null);
        xjmr.marshall(inScopeEncStyle, org.apache.soap.rpc.Parameter.class, marker, null, sink, nsStack, ctx);
        sink.write(StringUtils.lineSeparator);
        // context is the element name the header opened, so this closing tag matches it.
        sink.write("</"+context+'>');
        nsStack.popScope();
    }

    protected void serialize(String inScopeEncStyle, DeviceAddressData data, java.io.Writer sink,
            org.apache.soap.util.xml.NSStack nsStack, org.apache.soap.util.xml.XMLJavaMappingRegistry xjmr,
            org.apache.soap.rpc.SOAPContext ctx)
            throws IllegalArgumentException, java.io.IOException {
        // Adds no fields of its own; subclass serialize overloads reach the shared fields through
        // this call.
        super.serialize(inScopeEncStyle, data, sink, nsStack, xjmr, ctx);
    }

    public org.apache.soap.util.Bean unmarshall(String inScopeEncStyle, QName elementType, Node src,
            org.apache.soap.util.xml.XMLJavaMappingRegistry xjmr, org.apache.soap.rpc.SOAPContext ctx)
            throws IllegalArgumentException {
        Element root = (Element)src;
        DeviceAddressData target = new DeviceAddressData();
        deserialize(target, inScopeEncStyle, root, xjmr, ctx);
        return new org.apache.soap.util.Bean(DeviceAddressData.class, target);
    }

    protected void deserialize(DeviceAddressData target, String inScopeEncStyle, Element root,
            org.apache.soap.util.xml.XMLJavaMappingRegistry xjmr, org.apache.soap.rpc.SOAPContext ctx)
            throws IllegalArgumentException {
        // Reads only the shared fields; the addressType child is left unread.
        super.deserialize(target, inScopeEncStyle, root, xjmr, ctx);
    }
}
