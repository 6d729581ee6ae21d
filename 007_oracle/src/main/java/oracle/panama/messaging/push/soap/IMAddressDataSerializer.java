/*
 * Writes an IMAddressData as a SOAP struct and reads it back, chaining to
 * DeviceAddressDataSerializer and from there to AddressDataSerializer for the inherited fields.
 * marshall works like the parent's marshall except for the marker. Here serialize writes the
 * inherited fields and then an addressType parameter "IM", so the parent's "device" marker never
 * appears. unmarshall makes an empty IMAddressData and fills only the inherited fields, since the
 * element carries no IM-specific child.
 */
package oracle.panama.messaging.push.soap;

import oracle.panama.messaging.push.IMAddressData;

import org.apache.soap.rpc.RPCConstants;
import org.apache.soap.util.StringUtils;
import org.apache.soap.util.xml.QName;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Serializer for IMAddressData. It adds an "addressType" marker after the inherited fields; the network is part of the address.
 */
public class IMAddressDataSerializer extends DeviceAddressDataSerializer {
    public void marshall(String inScopeEncStyle, Class javaType, Object src, Object context, java.io.Writer sink,
            org.apache.soap.util.xml.NSStack nsStack, org.apache.soap.util.xml.XMLJavaMappingRegistry xjmr,
            org.apache.soap.rpc.SOAPContext ctx)
            throws IllegalArgumentException, java.io.IOException {
        // The scope is pushed before the header so its namespace declarations last until the
        // closing tag, after which it is popped.
        nsStack.pushScope();
        org.apache.soap.encoding.soapenc.SoapEncUtils.generateStructureHeader(inScopeEncStyle, javaType, context, sink, nsStack, xjmr);
        sink.write(StringUtils.lineSeparator);
        IMAddressData data = (IMAddressData) src;
        // The static type of data selects the IMAddressData overload of serialize, which writes
        // the IM marker; marshall itself writes no parameters.
        serialize(inScopeEncStyle, data, sink, nsStack, xjmr, ctx);
        sink.write("</"+context+'>');
        nsStack.popScope();
    }

    protected void serialize(String inScopeEncStyle, IMAddressData data, java.io.Writer sink,
            org.apache.soap.util.xml.NSStack nsStack, org.apache.soap.util.xml.XMLJavaMappingRegistry xjmr,
            org.apache.soap.rpc.SOAPContext ctx)
            throws IllegalArgumentException, java.io.IOException {
        super.serialize(inScopeEncStyle, data, sink, nsStack, xjmr, ctx);
        // Nothing follows serialize except the closing tag, so this marker is the last child of
        // the element.
        org.apache.soap.rpc.Parameter marker = new org.apache.soap.rpc.Parameter("addressType", String.class, "IM", null);
        xjmr.marshall(inScopeEncStyle, org.apache.soap.rpc.Parameter.class, marker, null, sink, nsStack, ctx);
        sink.write(StringUtils.lineSeparator);
    }

    public org.apache.soap.util.Bean unmarshall(String inScopeEncStyle, QName elementType, Node src,
            org.apache.soap.util.xml.XMLJavaMappingRegistry xjmr, org.apache.soap.rpc.SOAPContext ctx)
            throws IllegalArgumentException {
        Element root = (Element)src;
        IMAddressData target = new IMAddressData();
        deserialize(target, inScopeEncStyle, root, xjmr, ctx);
        return new org.apache.soap.util.Bean(IMAddressData.class, target);
    }

    protected void deserialize(IMAddressData target, String inScopeEncStyle, Element root,
            org.apache.soap.util.xml.XMLJavaMappingRegistry xjmr, org.apache.soap.rpc.SOAPContext ctx)
            throws IllegalArgumentException {
        // Only the inherited fields are read; the "IM" marker is not checked.
        super.deserialize(target, inScopeEncStyle, root, xjmr, ctx);
    }
}
