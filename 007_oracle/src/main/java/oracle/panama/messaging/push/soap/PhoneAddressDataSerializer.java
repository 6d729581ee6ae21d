/*
 * Writes a PhoneAddressData as a SOAP struct and reads it back, building on the device-address
 * serializers. marshall opens the scope and the struct header, and serialize writes the inherited
 * fields, a carrier parameter and an addressType parameter "phone". marshall then closes the
 * element. unmarshall first fills a new PhoneAddressData through the parent's deserialize and then
 * scans the element's children for carrier. The addressType element is written but never read
 * back.
 */
package oracle.panama.messaging.push.soap;

import oracle.panama.messaging.push.PhoneAddressData;

import org.apache.soap.rpc.RPCConstants;
import org.apache.soap.util.StringUtils;
import org.apache.soap.util.xml.QName;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Serializer for PhoneAddressData. It adds "carrier" and an "addressType" marker after the inherited fields.
 */
public class PhoneAddressDataSerializer extends DeviceAddressDataSerializer {
    public void marshall(String inScopeEncStyle, Class javaType, Object src, Object context, java.io.Writer sink,
            org.apache.soap.util.xml.NSStack nsStack, org.apache.soap.util.xml.XMLJavaMappingRegistry xjmr,
            org.apache.soap.rpc.SOAPContext ctx)
            throws IllegalArgumentException, java.io.IOException {
        nsStack.pushScope();
        org.apache.soap.encoding.soapenc.SoapEncUtils.generateStructureHeader(inScopeEncStyle, javaType, context, sink, nsStack, xjmr);
        sink.write(StringUtils.lineSeparator);
        PhoneAddressData data = (PhoneAddressData) src;
        // The static type PhoneAddressData selects the overload below, so the phone marker
        // replaces the parent's "device" marker.
        serialize(inScopeEncStyle, data, sink, nsStack, xjmr, ctx);
        sink.write("</"+context+'>');
        nsStack.popScope();
    }

    protected void serialize(String inScopeEncStyle, PhoneAddressData data, java.io.Writer sink,
            org.apache.soap.util.xml.NSStack nsStack, org.apache.soap.util.xml.XMLJavaMappingRegistry xjmr,
            org.apache.soap.rpc.SOAPContext ctx)
            throws IllegalArgumentException, java.io.IOException {
        super.serialize(inScopeEncStyle, data, sink, nsStack, xjmr, ctx);
        // The child elements come out in this order: inherited fields, carrier, then the marker.
        org.apache.soap.rpc.Parameter param = new org.apache.soap.rpc.Parameter("carrier", String.class, data.getCarrier(), null);
        xjmr.marshall(inScopeEncStyle, org.apache.soap.rpc.Parameter.class, param, null, sink, nsStack, ctx);
        sink.write(StringUtils.lineSeparator);
        org.apache.soap.rpc.Parameter marker = new org.apache.soap.rpc.Parameter("addressType", String.class, "phone", null);
        xjmr.marshall(inScopeEncStyle, org.apache.soap.rpc.Parameter.class, marker, null, sink, nsStack, ctx);
        sink.write(StringUtils.lineSeparator);
    }

    public org.apache.soap.util.Bean unmarshall(String inScopeEncStyle, QName elementType, Node src,
            org.apache.soap.util.xml.XMLJavaMappingRegistry xjmr, org.apache.soap.rpc.SOAPContext ctx)
            throws IllegalArgumentException {
        Element root = (Element)src;
        PhoneAddressData target = new PhoneAddressData();
        deserialize(target, inScopeEncStyle, root, xjmr, ctx);
        return new org.apache.soap.util.Bean(PhoneAddressData.class, target);
    }

    protected void deserialize(PhoneAddressData target, String inScopeEncStyle, Element root,
            org.apache.soap.util.xml.XMLJavaMappingRegistry xjmr, org.apache.soap.rpc.SOAPContext ctx)
            throws IllegalArgumentException {
        super.deserialize(target, inScopeEncStyle, root, xjmr, ctx);
        // Every child element is scanned, so if carrier appears twice the later one wins, and if
        // it is absent the carrier keeps whatever a new PhoneAddressData holds.
        for (Element tempEl = org.apache.soap.util.xml.DOMUtils.getFirstChildElement(root); tempEl != null; tempEl = org.apache.soap.util.xml.DOMUtils.getNextSiblingElement(tempEl)) {
            // getTagName returns the qualified name, so a prefixed element such as ns:carrier
            // would not match.
            if (tempEl.getTagName().equals("carrier")) {
                // The child is decoded as a Parameter through the registry; a value that is not a
                // String fails the cast with a ClassCastException.
                org.apache.soap.util.Bean paramBean = xjmr.unmarshall(inScopeEncStyle, RPCConstants.Q_ELEM_PARAMETER, tempEl, ctx);
                target.setCarrier((String)(((org.apache.soap.rpc.Parameter)paramBean.value).getValue()));
            }
        }
    }
}
