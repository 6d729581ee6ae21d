/*
 * Writes and reads the fields that all address types share, as SOAP-encoded parameters. Its public
 * marshall and unmarshall always throw. The real work is in the protected serialize and
 * deserialize helpers, which run inside a structure element that the caller has already opened.
 * serialize sends each field through the mapping registry as a named child element, and tags the
 * failover address by its runtime type. deserialize walks the child elements of a structure and
 * hands each one to a setter chosen by its tag name. A SOAPContext property decides whether
 * delivery channel objects are sent along with the plain transport type strings.
 */
package oracle.panama.messaging.push.soap;

import oracle.panama.messaging.push.AddressData;
import oracle.panama.messaging.push.DeliveryChannel;
import oracle.panama.messaging.push.EmailAddressData;
import oracle.panama.messaging.push.IMAddressData;
import oracle.panama.messaging.push.PhoneAddressData;
import oracle.panama.messaging.push.UserAddressData;
import oracle.panama.messaging.push.WAPPushAddressData;

import org.apache.soap.rpc.RPCConstants;
import org.apache.soap.util.StringUtils;
import org.apache.soap.util.xml.QName;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One class is registered both as serializer and deserializer. The interface methods reject the
 * root type, and the protected helpers read and write only the shared child elements, with no
 * enclosing element of their own.
 */
public class AddressDataSerializer implements org.apache.soap.util.xml.Serializer, org.apache.soap.util.xml.Deserializer {
    public void marshall(String inScopeEncStyle, Class javaType, Object src, Object context, java.io.Writer sink,
            org.apache.soap.util.xml.NSStack nsStack, org.apache.soap.util.xml.XMLJavaMappingRegistry xjmr,
            org.apache.soap.rpc.SOAPContext ctx)
            throws IllegalArgumentException, java.io.IOException {
        // Failing here stops an AddressData value from being encoded as the base type, so a
        // concrete subclass must be mapped to its own serializer.
        throw new RuntimeException("AddressData is a common root class for all address types, which may not be serialized/deserialized. Please use its subclasses like PhoneAddressData and EmailAddressData instead.");
    }

    /**
     * Writes only child elements, never an opening or closing tag. The caller must have written
     * the structure header already and must close it afterwards. A line separator follows each
     * parameter, and the order of the calls below is the order the elements appear in the output.
     */
    protected void serialize(String inScopeEncStyle, AddressData data, java.io.Writer sink,
            org.apache.soap.util.xml.NSStack nsStack, org.apache.soap.util.xml.XMLJavaMappingRegistry xjmr,
            org.apache.soap.rpc.SOAPContext ctx)
            throws IllegalArgumentException, java.io.IOException {
        // Each value is wrapped in a Parameter whose name becomes the element tag. The registry
        // picks a serializer from the declared class, here String, so a null value is still
        // written with a type.
        org.apache.soap.rpc.Parameter param = new org.apache.soap.rpc.Parameter("address", String.class, data.getAddress(), null);
        xjmr.marshall(inScopeEncStyle, org.apache.soap.rpc.Parameter.class, param, null, sink, nsStack, ctx);
        sink.write(StringUtils.lineSeparator);

        param = new org.apache.soap.rpc.Parameter("key", String.class, data.getAssociatedKey(), null);
        xjmr.marshall(inScopeEncStyle, org.apache.soap.rpc.Parameter.class, param, null, sink, nsStack, ctx);
        sink.write(StringUtils.lineSeparator);

        param = new org.apache.soap.rpc.Parameter("encoding", String.class, data.getEncoding(), null);
        xjmr.marshall(inScopeEncStyle, org.apache.soap.rpc.Parameter.class, param, null, sink, nsStack, ctx);
        sink.write(StringUtils.lineSeparator);

        param = new org.apache.soap.rpc.Parameter("first_name", String.class, data.getFirstName(), null);
        xjmr.marshall(inScopeEncStyle, org.apache.soap.rpc.Parameter.class, param, null, sink, nsStack, ctx);
        sink.write(StringUtils.lineSeparator);

        param = new org.apache.soap.rpc.Parameter("last_name", String.class, data.getLastName(), null);
        xjmr.marshall(inScopeEncStyle, org.apache.soap.rpc.Parameter.class, param, null, sink, nsStack, ctx);
        sink.write(StringUtils.lineSeparator);
        
        // A missing primary channel is sent as an empty string, not null, so the element always
        // carries a string.
        String primaryTransport = "";
        if (data.getPrimaryDeliveryChannel() != null) primaryTransport = data.getPrimaryDeliveryChannel().getTransportType();
        param = new org.apache.soap.rpc.Parameter("primaryTransportType", String.class, primaryTransport, null);
        xjmr.marshall(inScopeEncStyle, org.apache.soap.rpc.Parameter.class, param, null, sink, nsStack, ctx);
        sink.write(StringUtils.lineSeparator);
        
        // The array matches the failover channel array index by index: two channels give a
        // two-element array of their transport types. With no channel array, the parameter goes
        // out with a null value. The getter is called on every loop step, so it must return the
        // same array each time.
        String[] failoverTransports = null;
        if (data.getFailoverDeliveryChannels() != null) {
        	failoverTransports = new String[data.getFailoverDeliveryChannels().length];
        	for (int i=0; i<data.getFailoverDeliveryChannels().length; i++)
        	failoverTransports[i] = data.getFailoverDeliveryChannels()[i].getTransportType();
        }
        param = new org.apache.soap.rpc.Parameter("failoverTransportTypes", String[].class, failoverTransports, null);
        xjmr.marshall(inScopeEncStyle, org.apache.soap.rpc.Parameter.class, param, null, sink, nsStack, ctx);
        sink.write(StringUtils.lineSeparator);
        
        // Reads the peer version that the caller stored in the SOAP context. If the property is
        // missing, the channel objects are skipped, and only the transport type strings carry the
        // channel choice.
        String serverVersion = (String)ctx.getProperty("_PUSH_SERVER_VERSION"); 
        // Delivery channel objects are only sent to servers other than 9.0.2.x and 9.0.4.0
        if ((serverVersion != null) && 
        	    (!serverVersion.startsWith("9.0.2.") && !serverVersion.equals("9.0.4.0"))) {
            // Channels are written after the transport type strings. deserialize relies on this
            // order, and as a result both the strings and the channels get set.
            param = new org.apache.soap.rpc.Parameter("primaryDeliveryChannel",DeliveryChannel.class,data.getPrimaryDeliveryChannel(),null);
            xjmr.marshall(inScopeEncStyle, org.apache.soap.rpc.Parameter.class, param, null, sink, nsStack, ctx);
            sink.write(StringUtils.lineSeparator);
            param = new org.apache.soap.rpc.Parameter("failoverDeliveryChannels",DeliveryChannel[].class,data.getFailoverDeliveryChannels(),null);
            xjmr.marshall(inScopeEncStyle, org.apache.soap.rpc.Parameter.class, param, null, sink, nsStack, ctx);
            sink.write(StringUtils.lineSeparator);
        }
                
    	// The instanceof chain picks a tag suffix from the runtime type so that deserialize knows
    	// which class to cast to. Specific types are tested before the plain AddressData case. A
    	// null failover address matches no branch, so no element is written.
    	AddressData failoverAddress = data.getFailoverAddress();
    	if (failoverAddress instanceof EmailAddressData) {
            param = new org.apache.soap.rpc.Parameter("failoverAddress-email", EmailAddressData.class, failoverAddress, null);
            xjmr.marshall(inScopeEncStyle, org.apache.soap.rpc.Parameter.class, param, null, sink, nsStack, ctx);
            sink.write(StringUtils.lineSeparator);
    	}else if (failoverAddress instanceof PhoneAddressData) {
            param = new org.apache.soap.rpc.Parameter("failoverAddress-phone", PhoneAddressData.class, failoverAddress, null);
            xjmr.marshall(inScopeEncStyle, org.apache.soap.rpc.Parameter.class, param, null, sink, nsStack, ctx);
            sink.write(StringUtils.lineSeparator);
    	}else if (failoverAddress instanceof IMAddressData) {
            param = new org.apache.soap.rpc.Parameter("failoverAddress-IM", IMAddressData.class, failoverAddress, null);
            xjmr.marshall(inScopeEncStyle, org.apache.soap.rpc.Parameter.class, param, null, sink, nsStack, ctx);
            sink.write(StringUtils.lineSeparator);
    	}else if (failoverAddress instanceof WAPPushAddressData) {
            param = new org.apache.soap.rpc.Parameter("failoverAddress-wap", WAPPushAddressData.class, failoverAddress, null);
            xjmr.marshall(inScopeEncStyle, org.apache.soap.rpc.Parameter.class, param, null, sink, nsStack, ctx);
            sink.write(StringUtils.lineSeparator);
    	}else if (failoverAddress instanceof UserAddressData) {
            param = new org.apache.soap.rpc.Parameter("failoverAddress-user", UserAddressData.class, failoverAddress, null);
            xjmr.marshall(inScopeEncStyle, org.apache.soap.rpc.Parameter.class, param, null, sink, nsStack, ctx);
            sink.write(StringUtils.lineSeparator);
    	}else if (failoverAddress instanceof AddressData) {
            // Catch-all for any other AddressData subtype, sent under the plain failoverAddress
            // tag with the base type as the declared class.
            param = new org.apache.soap.rpc.Parameter("failoverAddress", AddressData.class, failoverAddress, null);
            xjmr.marshall(inScopeEncStyle, org.apache.soap.rpc.Parameter.class, param, null, sink, nsStack, ctx);
            sink.write(StringUtils.lineSeparator);
    	}
    }

    public org.apache.soap.util.Bean unmarshall(String inScopeEncStyle, QName elementType, Node src,
            org.apache.soap.util.xml.XMLJavaMappingRegistry xjmr, org.apache.soap.rpc.SOAPContext ctx)
            throws IllegalArgumentException {
        // Same guard as marshall: reading must go through a concrete deserializer that creates the
        // target instance itself.
        throw new RuntimeException("AddressData is a common root class for all address types, which may not be serialized/deserialized. Please use its subclasses like PhoneAddressData and EmailAddressData instead.");
    }

    /**
     * Fills an existing target from the children of root, and the caller must create the target.
     * Tags not listed here, such as a subclass's own fields, are ignored. A repeated tag
     * overwrites the earlier value. A value whose type does not match its tag fails with
     * ClassCastException.
     */
    protected void deserialize(AddressData target, String inScopeEncStyle, Element root,
            org.apache.soap.util.xml.XMLJavaMappingRegistry xjmr, org.apache.soap.rpc.SOAPContext ctx)
            throws IllegalArgumentException {
    	// Set once any channel element has been read. After that, transport type strings that come
    	// later in the stream are ignored.
    	boolean foundDeliveryChannel = false;
        for (Element tempEl = org.apache.soap.util.xml.DOMUtils.getFirstChildElement(root); tempEl != null; tempEl = org.apache.soap.util.xml.DOMUtils.getNextSiblingElement(tempEl)) {
            // Every child, known or not, is fully decoded before its tag is checked.
            org.apache.soap.util.Bean paramBean = xjmr.unmarshall(inScopeEncStyle, RPCConstants.Q_ELEM_PARAMETER, tempEl, ctx);
            org.apache.soap.rpc.Parameter param = (org.apache.soap.rpc.Parameter)(paramBean.value);
            String tagName = tempEl.getTagName();
            if (tagName.equals("address")) {
                target.setAddress((String)(param.getValue()));
            } else if (tagName.equals("key")) {
                target.setAssociatedKey((String)(param.getValue()));
            } else if (tagName.equals("encoding")) {
                target.setEncoding((String)(param.getValue()));
            } else if (tagName.equals("first_name")) {
                target.setFirstName((String)(param.getValue()));
            } else if (tagName.equals("last_name")) {
                target.setLastName((String)(param.getValue()));
            }else if (tagName.equals("failoverAddress")) {
                target.setFailoverAddress((AddressData)(param.getValue()));
            }else if (tagName.equals("failoverAddress-email")) {
            	target.setFailoverAddress((EmailAddressData)(param.getValue()));
            }else if (tagName.equals("failoverAddress-phone")) {
            	target.setFailoverAddress((PhoneAddressData)(param.getValue()));
            }else if (tagName.equals("failoverAddress-IM")) {
            	target.setFailoverAddress((IMAddressData)(param.getValue()));
            }else if (tagName.equals("failoverAddress-wap")) {
            	target.setFailoverAddress((WAPPushAddressData)(param.getValue()));
            }else if (tagName.equals("failoverAddress-user")) {
            	target.setFailoverAddress((UserAddressData)(param.getValue()));
            }
            // Delivery channel objects take precedence over the plain transport types
            if (tagName.equals("primaryTransportType") && !foundDeliveryChannel) {
                // serialize writes the strings before the channels, so for its own output both
                // setters run, the strings first and then the channels. A stream with
                // primaryDeliveryChannel before primaryTransportType would set only the channel.
                target.setPrimaryTransportType((String)(param.getValue()));
            } else if (tagName.equals("failoverTransportTypes") && !foundDeliveryChannel) {
                target.setFailoverTransportTypes((String[])(param.getValue()));
            } else if (tagName.equals("primaryDeliveryChannel")) {
                target.setPrimaryDeliveryChannel((DeliveryChannel)(param.getValue()));
                // Either channel element alone is enough to suppress both transport type string
                // setters that follow.
                foundDeliveryChannel = true;
            } else if (tagName.equals("failoverDeliveryChannels")) {
                target.setFailoverDeliveryChannels((DeliveryChannel[])(param.getValue()));
                foundDeliveryChannel = true;
            }
        }
    }
}
