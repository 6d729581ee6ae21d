/*
 * Sends push packets and fetches delivery statuses, routing each request either straight to the
 * push server object or, when a messaging gateway is set, through an Apache SOAP RPC call built
 * here. Every SOAP path starts with buildCall, which asks for the server version on first use,
 * caches it in serverVersion and installs a type-mapping registry chosen by that version. The
 * cached version also decides whether sendMsg is allowed and whether recipients are flattened into
 * compact strings before sending. The same version check may start an HTTP callback listener,
 * which removeStatusListener stops. Class objects needed for SOAP parameters and mappings are
 * loaded lazily into static fields shared by all instances.
 */
package oracle.panama.messaging.push;

import java.util.Vector;

import oracle.panama.messaging.common.EncodedSMSSegmentSerializer;
import oracle.panama.messaging.common.EncodedSMSSerializer;
import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.common.MessageInfoSerializer;
import oracle.panama.messaging.common.MessagePartSerializer;
import oracle.panama.messaging.common.MessageSerializer;
import oracle.panama.messaging.common.MultiPartSerializer;
import oracle.panama.messaging.common.SyncOTASettingSerializer;
import oracle.panama.messaging.common.ems.EMSMessageSerializer;
import oracle.panama.messaging.common.ems.EMSServiceSerializer;
import oracle.panama.messaging.common.ems.LargeAnimationSerializer;
import oracle.panama.messaging.common.ems.LargePictureSerializer;
import oracle.panama.messaging.common.ems.PredefinedAnimationSerializer;
import oracle.panama.messaging.common.ems.PredefinedSoundSerializer;
import oracle.panama.messaging.common.ems.SmallAnimationSerializer;
import oracle.panama.messaging.common.ems.SmallPictureSerializer;
import oracle.panama.messaging.common.ems.TextFormatingSerializer;
import oracle.panama.messaging.common.ems.UserDefinedSoundSerializer;
import oracle.panama.messaging.common.ems.VCalServiceSerializer;
import oracle.panama.messaging.common.ems.VCardServiceSerializer;
import oracle.panama.messaging.common.ems.VariablePictureSerializer;
import oracle.panama.messaging.push.soap.AddressDataSerializer;
import oracle.panama.messaging.push.soap.DeviceAddressDataSerializer;
import oracle.panama.messaging.push.soap.EmailAddressDataSerializer;
import oracle.panama.messaging.push.soap.IMAddressDataSerializer;
import oracle.panama.messaging.push.soap.PacketSerializer;
import oracle.panama.messaging.push.soap.PhoneAddressDataSerializer;
import oracle.panama.messaging.push.soap.StatusSerializer;
import oracle.panama.messaging.push.soap.UserAddressDataSerializer;
import oracle.panama.messaging.push.soap.WAPPushAddressDataSerializer;
import oracle.panama.messaging.push.soap.WorkOrderSerializer;

import org.apache.soap.Constants;
import org.apache.soap.Fault;
import org.apache.soap.SOAPException;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.encoding.soapenc.BeanSerializer;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.util.xml.QName;

/**
  The client interface for Push.<p>

  Packets are sent and statuses retrieved either directly through the
  push server or through the messaging gateway using SOAP.

  @see oracle.panama.messaging.push.WorkOrder
  @see PushException
  @see Packet
*/
public class Push extends PushClientBase {
	/**
	 * Version string reported by the server, used to pick a registry and gate sendMsg. It is empty
	 * until the first SOAP call runs checkServerVersion, the only place in this class that assigns
	 * it. Any check made before then sees an empty string, so no version rule applies yet; on the
	 * direct push-server path it stays empty unless a SOAP call was made earlier.
	 */
	private String serverVersion = "";

	public static final String VERSION_902 = "9.0.2.";
	public static final String VERSION_9040 = "9.0.4.0";
	public static final String VERSION_904TSA = "9.0.4.0 A";

	/**
	 * Listener started in checkServerVersion when a status listener and a positive local port are
	 * set. Null means none is running, which is the condition that allows a new one to be started,
	 * for example after removeStatusListener clears it.
	 */
	private CallbackListener httpCallbackListener = null;

	/**
	 * Applied by send and sendMsg to a message whose content is text or null and whose content
	 * type is unset.
	 */
	private static final String DEFAULT_TEXT_CONTENT_TYPE = "text/plain";
/**
 *  Creates a client for the given messaging gateway URL and credentials.
 */
    public Push(String messagingGatewayURL, String username, String password) throws PushException {
        // Only passes the gateway URL and credentials to the base class. No version is fetched
        // here; that happens lazily on the first SOAP call through buildCall.
        super(messagingGatewayURL, username, password);
    }
/**
*
* Sends a packet. Not supported by 9.0.2 push servers.<p>
*
* A text message without a content type is sent as text/plain.<p>
*
* @param pkt The <code>Packet</code> object used to define the message to be sent to the addresses listed within.
* @throws PushException If any problem occurs, a PushException is thrown.
* @return returns an array of Work Order objects.
*/
	public WorkOrder[] sendMsg(Packet pkt) throws PushException
	{
		// This guard sees a real version only after an earlier SOAP call filled serverVersion. On
		// the very first call the field is still empty and the test passes, which is why
		// soapSendMsg repeats the check after buildCall has fetched the version.
		if (serverVersion.startsWith(VERSION_902)) {
			throw new PushException("This method is not supported by Push server");
		}

		// Null is rejected before the packet is dereferenced below; send has no such check and
		// fails on pkt.getMessage() instead.
		if (pkt == null) {
			throw new PushException("Packet == null");
		}

		// Content-type default: null or String content with no type set gets text/plain. The
		// Message inside the caller's packet is changed in place, so the default stays after the
		// call. Any other content type is left with whatever content type it had, including null.
		Message msg = pkt.getMessage();

		if (msg != null) {
			Object content = msg.getContent();
			if (content == null || content instanceof String) {
				String encoding = msg.getContentType();
				if (encoding == null) {
					msg.setContentType(DEFAULT_TEXT_CONTENT_TYPE);
				}
			}
		}

		// The gateway setting selects the transport. With a gateway the packet goes through
		// soapSendMsg, where it may be compacted first. Otherwise it is handed to the push server
		// object with the stored credentials, and this class compacts nothing.
		if (isMessagingGatewaySet()) {
			return soapSendMsg(pkt);
		} 
		else {
            return pushServer.sendMsg(username, password, pkt);
		}

	}
/**
*
* Sends a packet.<p>
*
* A text message without a content type is sent as text/plain.<p>
*
* @param pkt The <code>Packet</code> object used to define the message to be sent to the addresses listed within.
* @throws PushException If any problem occurs, a PushException is thrown.
* @return returns an array of Work Order objects.
*/
	public WorkOrder[] send(Packet pkt) throws PushException
	{
		// Same text/plain default as sendMsg, applied in place to the caller's message. pkt must
		// be non-null here, since getMessage is called without a check.
		Message msg = pkt.getMessage();

		if (msg != null) {
			Object content = msg.getContent();
			if (content == null || content instanceof String) {
				String encoding = msg.getContentType();
				if (encoding == null) {
					msg.setContentType(DEFAULT_TEXT_CONTENT_TYPE);
				}
			}
		}

		// Unlike sendMsg there is no version restriction, and on the SOAP path no recipient
		// compaction: the packet is serialized as built.
		if (isMessagingGatewaySet()) {
			return soapSend(pkt);
		} 
		else {
            return pushServer.send(username, password, pkt);
		}
		
	}

	/**
	 * buildCall must come first. It fetches and caches the server version and installs the
	 * matching type registry, and both checks below read the version it leaves in serverVersion.
	 */
	private WorkOrder[] soapSendMsg(Packet pkt) throws PushException {
		Call call = buildCall();

		if (serverVersion == null || serverVersion.startsWith(VERSION_902)) {
			throw new PushException("This method is not supported by Push server");
		}

        if(!serverVersion.equals(VERSION_9040))
        {
            compressPacket(pkt);
        }

		// Gateway method name. The three parameters follow in the order username, password,
		// packet. Their declared Java classes select the serializer from the registry that
		// buildCall installed.
		call.setMethodName("sendMsg");
		Vector params = new Vector();
		// Each Class is loaded once through classForName and kept in a static field; later calls
		// reuse the cached object.
		params.addElement(new Parameter("username", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, username, null));
		params.addElement(new Parameter("password", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, password, null));
		params.addElement(new Parameter("packet", packetClass == null ? (packetClass = classForName("oracle.panama.messaging.push.Packet")) : packetClass, pkt, null));
		call.setParams(params);
		Response resp;
		try {
			// A failure to reach or talk to the gateway arrives as SOAPException and is rewrapped
			// with its fault code. Faults reported by the server come back inside the response
			// instead and are handled below.
			resp = call.invoke(url, "");
		} catch (SOAPException e) {
			throw new PushException("Caught SOAP Exception (" + e.getFaultCode() + "): " + e.toString());
		}

		WorkOrder wo[] = null;

		// On success the return value is cast straight to WorkOrder[]. This relies on the
		// registry's workOrder mapping producing WorkOrder objects; a different return type would
		// end in ClassCastException rather than PushException.
		if (!resp.generatedFault()) {
			Parameter ret = resp.getReturnValue();
			Object value = ret.getValue();
			wo = (WorkOrder[])value;
		} else {
			// A SOAP fault becomes a PushException carrying the fault code and fault text; no work
			// orders are returned.
			Fault fault = resp.getFault();
			throw new PushException ("SOAP: Generated fault:" + "   Fault Code   = " + fault.getFaultCode() + "  Fault String = " + fault.toString());
		}
		return wo;
	}

	private WorkOrder[] soapSend(Packet pkt) throws PushException {
		// SOAP path for send: the same call shape as soapSendMsg under the gateway method "send",
		// with no version guard and no compaction.
		Call call = buildCall();
		call.setMethodName("send");
		Vector params = new Vector();
		params.addElement(new Parameter("username", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, username, null));
		params.addElement(new Parameter("password", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, password, null));
		params.addElement(new Parameter("packet", packetClass == null ? (packetClass = classForName("oracle.panama.messaging.push.Packet")) : packetClass, pkt, null));
		call.setParams(params);
		Response resp;
		try {
			resp = call.invoke(url, "");
		} catch (SOAPException e) {
			throw new PushException("Caught SOAPException (" + e.getFaultCode() + "): " + e.toString());
		}

		// Result handling matches soapSendMsg: the value is cast to WorkOrder[], or a fault is
		// rethrown as PushException.
		WorkOrder wo[] = null;
		if (!resp.generatedFault()) {
			Parameter ret = resp.getReturnValue();
			Object value = ret.getValue();
			wo = (WorkOrder[])value;
		} else {
			Fault fault = resp.getFault();
			throw new PushException("SOAP: Generated fault:" + "   Fault Code   = " + fault.getFaultCode() + "  Fault String = " + fault.toString());
		}
		return wo;
	}

/**
* Retrieves the status for a work order returned by one of the send methods.<p>
*
*  @param	workOrder - the workorder returned from one of the send methods.
*  @throws	PushException if any problem occurs, a PushException is
*  thrown.
*/

	public Status getStatus(WorkOrder workOrder) throws PushException 
	{
		// Same gateway-or-direct routing as the send methods. The direct path asks the push server
		// object with the stored credentials, and no server version is needed for it.
		if (isMessagingGatewaySet()) 
		{
			return soapGetStatus(workOrder);
		} 
		else 
		{
			return pushServer.getStatus(username, password, workOrder);
		}
	}


	private Status soapGetStatus(WorkOrder workOrder) throws PushException 
	{
		// Invokes the gateway's getStatus with the credentials and one work order. The workOrder
		// mapping writes the argument and the status mapping reads the reply; both come from the
		// registry installed by buildCall.
		Call call = buildCall();

		call.setMethodName("getStatus");
		Vector params = new Vector();
		params.addElement(new Parameter("username", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, username, null));
		params.addElement(new Parameter("password", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, password, null));
		// Declared as the WorkOrder class, so the registry's workOrder mapping and
		// WorkOrderSerializer encode it.
		params.addElement(new Parameter("workOrder", workOrderClass == null ? (workOrderClass = classForName("oracle.panama.messaging.push.WorkOrder")) : workOrderClass, workOrder, null));
		call.setParams(params);

		Response resp;
		try 
		{
			resp = call.invoke(url, "");
		} 
		catch (SOAPException e) 
		{
			throw new PushException(" SOAP: Caught SOAPException (" + e.getFaultCode() + "): " + e.toString());
		}

		Status status = null;
		// The return value is cast to a single Status, so this relies on the status mapping having
		// produced one.
		if (!resp.generatedFault())
		{
			Parameter ret = resp.getReturnValue();
			Object value = ret.getValue();
			status = (Status)value;
		} 
		else
		{
			Fault fault = resp.getFault();
			throw new PushException ("SOAP: Generated fault:" + "   Fault Code   = " + fault.getFaultCode() + "  Fault String = " + fault.toString());
		}
		return status;
	}

/**
* Retrieves the statuses for work orders returned by the send methods.<p>
* 
* @param	workOrders - an array of work order objects returned by the send methods.
* @throws	PushException if any problem occurs, a PushException is
* thrown.
*/
	public Status[] getStatus(WorkOrder[] workOrders) throws PushException 
	{
		// Batch form: the direct path calls getStatuses on the push server, and the SOAP path
		// calls the gateway method of the same name.
		if (isMessagingGatewaySet()) 
		{
			return soapGetStatus(workOrders);
		} 
		else 
		{
            return pushServer.getStatuses(username, password, workOrders);
		}

	}

	private Status[] soapGetStatus(WorkOrder[] workOrders) throws PushException 
	{
		Call call = buildCall();

		// Same call shape as the single-status request, but the gateway method is getStatuses and
		// the argument is an array.
		call.setMethodName("getStatuses");
		Vector params = new Vector();
		params.addElement(new Parameter("username", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, username, null));
		params.addElement(new Parameter("password", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, password, null));
		// "[Loracle.panama.messaging.push.WorkOrder;" is the JVM binary name of the WorkOrder[]
		// array class, which Class.forName accepts. Declaring the parameter with it lets the SOAP
		// layer encode an array whose elements use the workOrder mapping.
		params.addElement(new Parameter("workOrders", workOrderArrayClass == null ? (workOrderArrayClass = classForName("[Loracle.panama.messaging.push.WorkOrder;")) : workOrderArrayClass, workOrders, null));
		call.setParams(params);

		Response resp;
		try 
		{
			resp = call.invoke(url, "");
		} 
		catch (SOAPException e) 
		{
			throw new PushException(" SOAP: Caught SOAPException (" + e.getFaultCode() + "): " + e.toString());
		}

		Status[] status = null;
		if (!resp.generatedFault())
		{
			Parameter ret = resp.getReturnValue();
			Object value = ret.getValue();
			// The returned value is cast to Status[], so this relies on the reply deserializing as
			// an array of Status.
			status = (Status[])value;
		} 
		else
		{
			Fault fault = resp.getFault();
			throw new PushException ("SOAP: Generated fault:" + "   Fault Code   = " + fault.getFaultCode() + "  Fault String = " + fault.toString());
		}
		return status;
	}

	/**
	 * Registry for servers whose version starts with "9.0.2.". It maps address, packet, message,
	 * status, work order and delivery channel types, and has no EMS, encoded-SMS or sync-setting
	 * types. Each mapping passes one serializer instance as both serializer and deserializer.
	 */
	private SOAPMappingRegistry get902SOAPMappingRegistry() {
		SOAPMappingRegistry smr = new SOAPMappingRegistry();

		AddressDataSerializer addrSer = new AddressDataSerializer();
		EmailAddressDataSerializer emailSer = new EmailAddressDataSerializer();
		PhoneAddressDataSerializer phoneSer = new PhoneAddressDataSerializer();
		WAPPushAddressDataSerializer wapSer = new WAPPushAddressDataSerializer();
		PacketSerializer packetSer = new PacketSerializer();
		MessagePartSerializer msgPartSer = new MessagePartSerializer();
		MultiPartSerializer multipartSer = new MultiPartSerializer();
		MessageSerializer msgSer = new MessageSerializer();
		MessageInfoSerializer msgInfoSer = new MessageInfoSerializer();

		StatusSerializer statusSer = new StatusSerializer();
		WorkOrderSerializer workOrderSer = new WorkOrderSerializer();

		// In this registry the plain, device, IM and user address classes are all written under
		// the "addressData" element type by the generic AddressDataSerializer. Only email, phone
		// and WAP push addresses get their own element type and serializer here.
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "addressData"), addressDataClass == null ? (addressDataClass = classForName("oracle.panama.messaging.push.AddressData")) : addressDataClass, addrSer, addrSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "addressData"), deviceAddressDataClass == null ? (deviceAddressDataClass = classForName("oracle.panama.messaging.push.DeviceAddressData")) : deviceAddressDataClass, addrSer, addrSer);
        smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "emailAddressData"), emailAddressDataClass == null ? (emailAddressDataClass = classForName("oracle.panama.messaging.push.EmailAddressData")) : emailAddressDataClass, emailSer, emailSer);
        smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "phoneAddressData"), phoneAddressDataClass == null ? (phoneAddressDataClass = classForName("oracle.panama.messaging.push.PhoneAddressData")) : phoneAddressDataClass, phoneSer, phoneSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "addressData"), imAddressDataClass == null ? (imAddressDataClass = classForName("oracle.panama.messaging.push.IMAddressData")) : imAddressDataClass, addrSer, addrSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "wapPushAddressData"), wapPushAddressDataClass == null ? (wapPushAddressDataClass = classForName("oracle.panama.messaging.push.WAPPushAddressData")) : wapPushAddressDataClass, wapSer, wapSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "addressData"), userAddressDataClass == null ? (userAddressDataClass = classForName("oracle.panama.messaging.push.UserAddressData")) : userAddressDataClass, addrSer, addrSer);

		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "status"), statusClass == null ? (statusClass = classForName("oracle.panama.messaging.push.Status")) : statusClass, statusSer, statusSer);

		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "workOrder"), workOrderClass == null ? (workOrderClass = classForName("oracle.panama.messaging.push.WorkOrder")) : workOrderClass, workOrderSer, workOrderSer);

		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "packet"), packetClass == null ? (packetClass = classForName("oracle.panama.messaging.push.Packet")) : packetClass, packetSer, packetSer);

		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "messagePart"), messagePartClass == null ? (messagePartClass = classForName("oracle.panama.messaging.common.MessagePart")) : messagePartClass, msgPartSer, msgPartSer);

		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "message"), messageClass == null ? (messageClass = classForName("oracle.panama.messaging.common.Message")) : messageClass, msgSer, msgSer);

		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "messageInfo"), messageInfoClass == null ? (messageInfoClass = classForName("oracle.panama.messaging.common.MessageInfo")) : messageInfoClass, msgInfoSer, msgInfoSer);

		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "multipart"), multiPartClass == null ? (multiPartClass = classForName("oracle.panama.messaging.common.MultiPart")) : multiPartClass, multipartSer, multipartSer);

        // DeliveryChannel has no dedicated serializer; Apache SOAP's BeanSerializer handles it
        // through its JavaBean properties.
        BeanSerializer channelSer = new BeanSerializer();
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "deliveryChannel"), deliveryChannelClass == null ? (deliveryChannelClass = classForName("oracle.panama.messaging.push.DeliveryChannel")) : deliveryChannelClass, channelSer, channelSer);

		return smr;
	}

	private SOAPMappingRegistry get9040SOAPMappingRegistry()
	{
		SOAPMappingRegistry smr = new SOAPMappingRegistry();

		AddressDataSerializer addrSer = new AddressDataSerializer();
		DeviceAddressDataSerializer devSer = new DeviceAddressDataSerializer();
		EmailAddressDataSerializer emailSer = new EmailAddressDataSerializer();
		PhoneAddressDataSerializer phoneSer = new PhoneAddressDataSerializer();
		IMAddressDataSerializer imSer = new IMAddressDataSerializer();
		WAPPushAddressDataSerializer wapSer = new WAPPushAddressDataSerializer();
		UserAddressDataSerializer userSer = new UserAddressDataSerializer();
		PacketSerializer packetSer = new PacketSerializer();
		MessagePartSerializer msgPartSer = new MessagePartSerializer();
		MultiPartSerializer multipartSer = new MultiPartSerializer();
		MessageSerializer msgSer = new MessageSerializer();
		MessageInfoSerializer msgInfoSer = new MessageInfoSerializer();
		StatusSerializer statusSer = new StatusSerializer();
		WorkOrderSerializer workOrderSer = new WorkOrderSerializer();
		EMSMessageSerializer emsMessageSer = new EMSMessageSerializer();
		PredefinedAnimationSerializer preDAnimationSer = new PredefinedAnimationSerializer();
		PredefinedSoundSerializer preDSoundSer = new PredefinedSoundSerializer();
		LargeAnimationSerializer largeAnimSer = new LargeAnimationSerializer();
		EMSServiceSerializer emsServiceSer = new EMSServiceSerializer();
		LargePictureSerializer largePicSer = new LargePictureSerializer();
		SmallAnimationSerializer smallAnimSer = new SmallAnimationSerializer();
		SmallPictureSerializer smallPicSer = new SmallPictureSerializer();
		TextFormatingSerializer textFormatingSer = new TextFormatingSerializer();
		UserDefinedSoundSerializer userDSoundSer = new UserDefinedSoundSerializer();
		VariablePictureSerializer varPicSer = new VariablePictureSerializer();
		VCalServiceSerializer vCalServiceSer = new VCalServiceSerializer();
		VCardServiceSerializer vCardServiceSer = new VCardServiceSerializer();
		EncodedSMSSerializer encodedSMSSerializer = new EncodedSMSSerializer();
		EncodedSMSSegmentSerializer enocedeSMSSegmentSerializer = new EncodedSMSSegmentSerializer();

		// All mappings in the four registries use SOAP encoding and the same
		// "urn:oracle-panama-messaging-1.0" namespace. Types differ only in the local element name
		// and the serializer, and those names must match what the server expects.
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "addressData"), addressDataClass == null ? (addressDataClass = classForName("oracle.panama.messaging.push.AddressData")) : addressDataClass, addrSer, addrSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "deviceAddressData"), deviceAddressDataClass == null ? (deviceAddressDataClass = classForName("oracle.panama.messaging.push.DeviceAddressData")) : deviceAddressDataClass, devSer, devSer);
        smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "emailAddressData"), emailAddressDataClass == null ? (emailAddressDataClass = classForName("oracle.panama.messaging.push.EmailAddressData")) : emailAddressDataClass, emailSer, emailSer);
        smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "phoneAddressData"), phoneAddressDataClass == null ? (phoneAddressDataClass = classForName("oracle.panama.messaging.push.PhoneAddressData")) : phoneAddressDataClass, phoneSer, phoneSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "imAddressData"), imAddressDataClass == null ? (imAddressDataClass = classForName("oracle.panama.messaging.push.IMAddressData")) : imAddressDataClass, imSer, imSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "wapPushAddressData"), wapPushAddressDataClass == null ? (wapPushAddressDataClass = classForName("oracle.panama.messaging.push.WAPPushAddressData")) : wapPushAddressDataClass, wapSer, wapSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "userAddressData"), userAddressDataClass == null ? (userAddressDataClass = classForName("oracle.panama.messaging.push.UserAddressData")) : userAddressDataClass, userSer, userSer);

		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "status"), statusClass == null ? (statusClass = classForName("oracle.panama.messaging.push.Status")) : statusClass, statusSer, statusSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "workOrder"), workOrderClass == null ? (workOrderClass = classForName("oracle.panama.messaging.push.WorkOrder")) : workOrderClass, workOrderSer, workOrderSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "packet"), packetClass == null ? (packetClass = classForName("oracle.panama.messaging.push.Packet")) : packetClass, packetSer, packetSer);

		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "messagePart"), messagePartClass == null ? (messagePartClass = classForName("oracle.panama.messaging.common.MessagePart")) : messagePartClass, msgPartSer, msgPartSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "message"), messageClass == null ? (messageClass = classForName("oracle.panama.messaging.common.Message")) : messageClass, msgSer, msgSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "messageInfo"), messageInfoClass == null ? (messageInfoClass = classForName("oracle.panama.messaging.common.MessageInfo")) : messageInfoClass, msgInfoSer, msgInfoSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "multipart"), multiPartClass == null ? (multiPartClass = classForName("oracle.panama.messaging.common.MultiPart")) : multiPartClass, multipartSer, multipartSer);

		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "emsMessage"), emsMessageClass == null ? (emsMessageClass = classForName("oracle.panama.messaging.common.ems.EMSMessage")) : emsMessageClass, emsMessageSer, emsMessageSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "predefinedAnimation"), predefinedAnimationClass == null ? (predefinedAnimationClass = classForName("oracle.panama.messaging.common.ems.PredefinedAnimation")) : predefinedAnimationClass, preDAnimationSer, preDAnimationSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "predefinedSound"), predefinedSoundClass == null ? (predefinedSoundClass = classForName("oracle.panama.messaging.common.ems.PredefinedSound")) : predefinedSoundClass, preDSoundSer, preDSoundSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "largeAnimation"), largeAnimationClass == null ? (largeAnimationClass = classForName("oracle.panama.messaging.common.ems.LargeAnimation")) : largeAnimationClass, largeAnimSer, largeAnimSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "emsService"), emsServiceClass == null ? (emsServiceClass = classForName("oracle.panama.messaging.common.ems.EMSService")) : emsServiceClass, emsServiceSer, emsServiceSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "largePicture"), largePictureClass == null ? (largePictureClass = classForName("oracle.panama.messaging.common.ems.LargePicture")) : largePictureClass, largePicSer, largePicSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "smallAnimation"), smallAnimationClass == null ? (smallAnimationClass = classForName("oracle.panama.messaging.common.ems.SmallAnimation")) : smallAnimationClass, smallAnimSer, smallAnimSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "smallPicture"), smallPictureClass == null ? (smallPictureClass = classForName("oracle.panama.messaging.common.ems.SmallPicture")): smallPictureClass, smallPicSer, smallPicSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "textFormating"), textFormatingClass == null ? (textFormatingClass = classForName("oracle.panama.messaging.common.ems.TextFormating")) : textFormatingClass, textFormatingSer, textFormatingSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "userDefinedSound"), userDefinedSoundClass == null ? (userDefinedSoundClass = classForName("oracle.panama.messaging.common.ems.UserDefinedSound")) : userDefinedSoundClass, userDSoundSer, userDSoundSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "variablePicture"), variablePictureClass == null ? (variablePictureClass = classForName("oracle.panama.messaging.common.ems.VariablePicture")) : variablePictureClass, varPicSer, varPicSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "vCalService"), vCalServiceClass == null ? (vCalServiceClass = classForName("oracle.panama.messaging.common.ems.VCalService")) : vCalServiceClass, vCalServiceSer, vCalServiceSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "vCardService"), vCardServiceClass == null ? (vCardServiceClass = classForName("oracle.panama.messaging.common.ems.VCardService")) : vCardServiceClass, vCardServiceSer, vCardServiceSer);

        BeanSerializer channelSer = new BeanSerializer();
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "deliveryChannel"), deliveryChannelClass == null ? (deliveryChannelClass = classForName("oracle.panama.messaging.push.DeliveryChannel")) : deliveryChannelClass, channelSer, channelSer);

		// Encoded SMS types: the segment is mapped first, then the whole message, each with its
		// own serializer.
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "encodedSMSSegment"), encodedSMSSegmentClass == null ? (encodedSMSSegmentClass = classForName("oracle.panama.messaging.common.EncodedSMSSegment")) : encodedSMSSegmentClass, enocedeSMSSegmentSerializer, enocedeSMSSegmentSerializer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "encodedSMS"), encodedSMSClass == null ? (encodedSMSClass = classForName("oracle.panama.messaging.common.EncodedSMS")) : encodedSMSClass, encodedSMSSerializer, encodedSMSSerializer);

		return smr;
	}

	private SOAPMappingRegistry get904TsaSOAPMappingRegistry()
	 {
		SOAPMappingRegistry smr = new SOAPMappingRegistry();

		AddressDataSerializer addrSer = new AddressDataSerializer();
		DeviceAddressDataSerializer devSer = new DeviceAddressDataSerializer();
		EmailAddressDataSerializer emailSer = new EmailAddressDataSerializer();
		PhoneAddressDataSerializer phoneSer = new PhoneAddressDataSerializer();
		IMAddressDataSerializer imSer = new IMAddressDataSerializer();
		WAPPushAddressDataSerializer wapSer = new WAPPushAddressDataSerializer();
		UserAddressDataSerializer userSer = new UserAddressDataSerializer();
		PacketSerializer packetSer = new PacketSerializer();
		MessagePartSerializer msgPartSer = new MessagePartSerializer();
		MultiPartSerializer multipartSer = new MultiPartSerializer();
		MessageSerializer msgSer = new MessageSerializer();
		MessageInfoSerializer msgInfoSer = new MessageInfoSerializer();
		StatusSerializer statusSer = new StatusSerializer();
		WorkOrderSerializer workOrderSer = new WorkOrderSerializer();
		EncodedSMSSerializer encodedSMSSerializer = new EncodedSMSSerializer();
		EncodedSMSSegmentSerializer enocedeSMSSegmentSerializer = new EncodedSMSSegmentSerializer();

		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "addressData"), addressDataClass == null ? (addressDataClass = classForName("oracle.panama.messaging.push.AddressData")) : addressDataClass, addrSer, addrSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "deviceAddressData"), deviceAddressDataClass == null ? (deviceAddressDataClass = classForName("oracle.panama.messaging.push.DeviceAddressData")) : deviceAddressDataClass, devSer, devSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "emailAddressData"), emailAddressDataClass == null ? (emailAddressDataClass = classForName("oracle.panama.messaging.push.EmailAddressData")) : emailAddressDataClass, emailSer, emailSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "phoneAddressData"), phoneAddressDataClass == null ? (phoneAddressDataClass = classForName("oracle.panama.messaging.push.PhoneAddressData")) : phoneAddressDataClass, phoneSer, phoneSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "imAddressData"), imAddressDataClass == null ? (imAddressDataClass = classForName("oracle.panama.messaging.push.IMAddressData")) : imAddressDataClass, imSer, imSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "wapPushAddressData"), wapPushAddressDataClass == null ? (wapPushAddressDataClass = classForName("oracle.panama.messaging.push.WAPPushAddressData")) : wapPushAddressDataClass, wapSer, wapSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "userAddressData"), userAddressDataClass == null ? (userAddressDataClass = classForName("oracle.panama.messaging.push.UserAddressData")) : userAddressDataClass, userSer, userSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "status"), statusClass == null ? (statusClass = classForName("oracle.panama.messaging.push.Status")) : statusClass, statusSer, statusSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "workOrder"), workOrderClass == null ? (workOrderClass = classForName("oracle.panama.messaging.push.WorkOrder")) : workOrderClass, workOrderSer, workOrderSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "packet"), packetClass == null ? (packetClass = classForName("oracle.panama.messaging.push.Packet")) : packetClass, packetSer, packetSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "messagePart"), messagePartClass == null ? (messagePartClass = classForName("oracle.panama.messaging.common.MessagePart")) : messagePartClass, msgPartSer, msgPartSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "message"), messageClass == null ? (messageClass = classForName("oracle.panama.messaging.common.Message")) : messageClass, msgSer, msgSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "messageInfo"), messageInfoClass == null ? (messageInfoClass = classForName("oracle.panama.messaging.common.MessageInfo")) : messageInfoClass, msgInfoSer, msgInfoSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "multipart"), multiPartClass == null ? (multiPartClass = classForName("oracle.panama.messaging.common.MultiPart")) : multiPartClass, multipartSer, multipartSer);

        BeanSerializer channelSer = new BeanSerializer();
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "deliveryChannel"), deliveryChannelClass == null ? (deliveryChannelClass = classForName("oracle.panama.messaging.push.DeliveryChannel")) : deliveryChannelClass, channelSer, channelSer);

		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "encodedSMSSegment"), encodedSMSSegmentClass == null ? (encodedSMSSegmentClass = classForName("oracle.panama.messaging.common.EncodedSMSSegment")) : encodedSMSSegmentClass, enocedeSMSSegmentSerializer, enocedeSMSSegmentSerializer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "encodedSMS"), encodedSMSClass == null ? (encodedSMSClass = classForName("oracle.panama.messaging.common.EncodedSMS")) : encodedSMSClass, encodedSMSSerializer, encodedSMSSerializer);

		return smr;
	}

	private SOAPMappingRegistry get1002SOAPMappingRegistry()
	 {
		SOAPMappingRegistry smr = new SOAPMappingRegistry();

		AddressDataSerializer addrSer = new AddressDataSerializer();
		DeviceAddressDataSerializer devSer = new DeviceAddressDataSerializer();
		EmailAddressDataSerializer emailSer = new EmailAddressDataSerializer();
		PhoneAddressDataSerializer phoneSer = new PhoneAddressDataSerializer();
		IMAddressDataSerializer imSer = new IMAddressDataSerializer();
		WAPPushAddressDataSerializer wapSer = new WAPPushAddressDataSerializer();
		UserAddressDataSerializer userSer = new UserAddressDataSerializer();
		PacketSerializer packetSer = new PacketSerializer();
		MessagePartSerializer msgPartSer = new MessagePartSerializer();
		MultiPartSerializer multipartSer = new MultiPartSerializer();
		MessageSerializer msgSer = new MessageSerializer();
		MessageInfoSerializer msgInfoSer = new MessageInfoSerializer();
		StatusSerializer statusSer = new StatusSerializer();
		WorkOrderSerializer workOrderSer = new WorkOrderSerializer();
		EMSMessageSerializer emsMessageSer = new EMSMessageSerializer();
		PredefinedAnimationSerializer preDAnimationSer = new PredefinedAnimationSerializer();
		PredefinedSoundSerializer preDSoundSer = new PredefinedSoundSerializer();
		LargeAnimationSerializer largeAnimSer = new LargeAnimationSerializer();
		EMSServiceSerializer emsServiceSer = new EMSServiceSerializer();
		LargePictureSerializer largePicSer = new LargePictureSerializer();
		SmallAnimationSerializer smallAnimSer = new SmallAnimationSerializer();
		SmallPictureSerializer smallPicSer = new SmallPictureSerializer();
		TextFormatingSerializer textFormatingSer = new TextFormatingSerializer();

		UserDefinedSoundSerializer userDSoundSer = new UserDefinedSoundSerializer();
		VariablePictureSerializer varPicSer = new VariablePictureSerializer();
		VCalServiceSerializer vCalServiceSer = new VCalServiceSerializer();
		VCardServiceSerializer vCardServiceSer = new VCardServiceSerializer();
		SyncOTASettingSerializer syncOTASer = new SyncOTASettingSerializer();
		EncodedSMSSerializer encodedSMSSerializer = new EncodedSMSSerializer();
		EncodedSMSSegmentSerializer enocedeSMSSegmentSerializer = new EncodedSMSSegmentSerializer();

		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "addressData"), addressDataClass == null ? (addressDataClass = classForName("oracle.panama.messaging.push.AddressData")) : addressDataClass, addrSer, addrSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "deviceAddressData"), deviceAddressDataClass == null ? (deviceAddressDataClass = classForName("oracle.panama.messaging.push.DeviceAddressData")) : deviceAddressDataClass, devSer, devSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "emailAddressData"), emailAddressDataClass == null ? (emailAddressDataClass = classForName("oracle.panama.messaging.push.EmailAddressData")) : emailAddressDataClass, emailSer, emailSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "phoneAddressData"), phoneAddressDataClass == null ? (phoneAddressDataClass = classForName("oracle.panama.messaging.push.PhoneAddressData")) : phoneAddressDataClass, phoneSer, phoneSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "imAddressData"), imAddressDataClass == null ? (imAddressDataClass = classForName("oracle.panama.messaging.push.IMAddressData")) : imAddressDataClass, imSer, imSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "wapPushAddressData"), wapPushAddressDataClass == null ? (wapPushAddressDataClass = classForName("oracle.panama.messaging.push.WAPPushAddressData")) : wapPushAddressDataClass, wapSer, wapSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "userAddressData"), userAddressDataClass == null ? (userAddressDataClass = classForName("oracle.panama.messaging.push.UserAddressData")) : userAddressDataClass, userSer, userSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "status"), statusClass == null ? (statusClass = classForName("oracle.panama.messaging.push.Status")) : statusClass, statusSer, statusSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "workOrder"), workOrderClass == null ? (workOrderClass = classForName("oracle.panama.messaging.push.WorkOrder")) : workOrderClass, workOrderSer, workOrderSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "packet"), packetClass == null ? (packetClass = classForName("oracle.panama.messaging.push.Packet")) : packetClass, packetSer, packetSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "messagePart"), messagePartClass == null ? (messagePartClass = classForName("oracle.panama.messaging.common.MessagePart")) : messagePartClass, msgPartSer, msgPartSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "message"), messageClass == null ? (messageClass = classForName("oracle.panama.messaging.common.Message")) : messageClass, msgSer, msgSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "messageInfo"), messageInfoClass == null ? (messageInfoClass = classForName("oracle.panama.messaging.common.MessageInfo")) : messageInfoClass, msgInfoSer, msgInfoSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "multipart"), multiPartClass == null ? (multiPartClass = classForName("oracle.panama.messaging.common.MultiPart")) : multiPartClass, multipartSer, multipartSer);

        BeanSerializer channelSer = new BeanSerializer();
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "deliveryChannel"), deliveryChannelClass == null ? (deliveryChannelClass = classForName("oracle.panama.messaging.push.DeliveryChannel")) : deliveryChannelClass, channelSer, channelSer);

		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "emsMessage"), emsMessageClass == null ? (emsMessageClass = classForName("oracle.panama.messaging.common.ems.EMSMessage")) : emsMessageClass, emsMessageSer, emsMessageSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "predefinedAnimation"), predefinedAnimationClass == null ? (predefinedAnimationClass = classForName("oracle.panama.messaging.common.ems.PredefinedAnimation")) : predefinedAnimationClass, preDAnimationSer, preDAnimationSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "predefinedSound"), predefinedSoundClass == null ? (predefinedSoundClass = classForName("oracle.panama.messaging.common.ems.PredefinedSound")) : predefinedSoundClass, preDSoundSer, preDSoundSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "largeAnimation"), largeAnimationClass == null ? (largeAnimationClass = classForName("oracle.panama.messaging.common.ems.LargeAnimation")) : largeAnimationClass, largeAnimSer, largeAnimSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "emsService"), emsServiceClass == null ? (emsServiceClass = classForName("oracle.panama.messaging.common.ems.EMSService")) : emsServiceClass, emsServiceSer, emsServiceSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "largePicture"), largePictureClass == null ? (largePictureClass = classForName("oracle.panama.messaging.common.ems.LargePicture")) : largePictureClass, largePicSer, largePicSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "smallAnimation"), smallAnimationClass == null ? (smallAnimationClass = classForName("oracle.panama.messaging.common.ems.SmallAnimation")) : smallAnimationClass, smallAnimSer, smallAnimSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "smallPicture"), smallPictureClass == null ? (smallPictureClass = classForName("oracle.panama.messaging.common.ems.SmallPicture")): smallPictureClass, smallPicSer, smallPicSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "textFormating"), textFormatingClass == null ? (textFormatingClass = classForName("oracle.panama.messaging.common.ems.TextFormating")) : textFormatingClass, textFormatingSer, textFormatingSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "userDefinedSound"), userDefinedSoundClass == null ? (userDefinedSoundClass = classForName("oracle.panama.messaging.common.ems.UserDefinedSound")) : userDefinedSoundClass, userDSoundSer, userDSoundSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "variablePicture"), variablePictureClass == null ? (variablePictureClass = classForName("oracle.panama.messaging.common.ems.VariablePicture")) : variablePictureClass, varPicSer, varPicSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "vCalService"), vCalServiceClass == null ? (vCalServiceClass = classForName("oracle.panama.messaging.common.ems.VCalService")) : vCalServiceClass, vCalServiceSer, vCalServiceSer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "vCardService"), vCardServiceClass == null ? (vCardServiceClass = classForName("oracle.panama.messaging.common.ems.VCardService")) : vCardServiceClass, vCardServiceSer, vCardServiceSer);

		// SyncOTASetting is mapped only in this registry, so only servers outside the three named
		// versions can receive it.
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "syncOTASetting"), syncOTASettingClass == null ? (syncOTASettingClass = classForName("oracle.panama.messaging.common.SyncOTASetting")) : syncOTASettingClass, syncOTASer, syncOTASer);

		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "encodedSMSSegment"), encodedSMSSegmentClass == null ? (encodedSMSSegmentClass = classForName("oracle.panama.messaging.common.EncodedSMSSegment")) : encodedSMSSegmentClass, enocedeSMSSegmentSerializer, enocedeSMSSegmentSerializer);
		smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName("urn:oracle-panama-messaging-1.0", "encodedSMS"), encodedSMSClass == null ? (encodedSMSClass = classForName("oracle.panama.messaging.common.EncodedSMS")) : encodedSMSClass, encodedSMSSerializer, encodedSMSSerializer);

		return smr;
	}

	protected Call buildCall() throws PushException 
	{
		// Builds every SOAP call made here: the base class creates the call, then
		// checkServerVersion installs the registry. serverVersion is filled in before it is copied
		// into the context below.
		Call call = createCall();
        checkServerVersion(call);

		// Stores the version in the call's SOAP context under "_PUSH_SERVER_VERSION", where code
		// handling this call can read it. The step is skipped when the call carries no context.
		SOAPContext scx = call.getSOAPContext();
		if (scx != null) {
			scx.setProperty("_PUSH_SERVER_VERSION", serverVersion);
		}
		return (call);
	}

	private void checkServerVersion(Call call) throws PushException 
	{
		try {
			if (serverVersion == null || serverVersion.length() == 0) {
				serverVersion = getServerVersion();
			}

			if (serverVersion.startsWith(VERSION_902)) {
				call.setSOAPMappingRegistry(get902SOAPMappingRegistry());
			} else  {
                // Reached for every version not starting with "9.0.2.". Only in this branch can
                // the callback listener be started, so 9.0.2 servers never get one.
                if(serverVersion.equals(VERSION_9040))
                {
			        call.setSOAPMappingRegistry(get9040SOAPMappingRegistry());
                }
				else if (serverVersion.equals(VERSION_904TSA)) {
					call.setSOAPMappingRegistry(get904TsaSOAPMappingRegistry());
				}
				else
				{
					call.setSOAPMappingRegistry(get1002SOAPMappingRegistry());
				}

				// The callback thread is started at most once per client, only for servers newer
				// than 9.0.2, and only when a status listener and a positive local port are both
				// set. It is a daemon thread, so it does not keep the JVM running. It is started
				// before soapRegisterCallback is called, so it is already running when the
				// callback is registered; a failed registration stops it, and a later call tries
				// again.
				if (statusListener != null &&
					localHttpServerPort > 0 &&
					httpCallbackListener == null) 
				{
					httpCallbackListener = startCallbackListener();
				}
			}
		} catch (PushException e) {
			// Any PushException raised in the try block, whether from fetching the version or from
			// starting the listener, is replaced by one with a fixed message, and its own text is
			// not carried over. A NoClassDefFoundError from classForName is an Error and passes
			// through untouched.
			throw new PushException("No response data from gateway.");
		}
	}

    public void removeStatusListener() throws PushException
    {
        // The base class removes the status listener first. Then any running callback listener is
        // killed and the field cleared, so a later call with a new status listener can start a
        // fresh one in checkServerVersion.
        super.removeStatusListener();
		if (httpCallbackListener != null) {
			httpCallbackListener.kill();
			httpCallbackListener = null;
		}
    }

    // Replaces the recipient objects with their compact string form.
    private void compressPacket(Packet orig)
    {
        // Besides building the strings, this marks the packet with meta info
        // "_COMPACT_ADDRESS_VERSION" set to "1" and empties vAddress. The caller's Packet is
        // changed in place. Every recipient element must be an AddressData, or the cast in the
        // loop throws ClassCastException.
        Vector recipients = orig.getRecipients();

        // A null or empty recipient list leaves the packet untouched: no compact array and no
        // marker.
        if(recipients == null || (recipients.size() == 0))
        {
            return;
        }

        // The array has one slot per recipient. A null entry leaves null at its index, so
        // positions still line up with the recipient list.
        String [] sRecipients = new String[recipients.size()];

        for(int i = 0; i< recipients.size(); i++)
        {
            AddressData ad = (AddressData)recipients.elementAt(i);
            if(ad != null)
            {
                sRecipients[i] = getAddressString(ad);
            }
        }

        // vAddress is replaced with a new empty vector rather than cleared, so the Vector read
        // above is not emptied, and the marker is set before compactAddress is stored.
        orig.vAddress = new Vector();
        orig.setMetaInfo("_COMPACT_ADDRESS_VERSION", "1");
        orig.compactAddress = sRecipients;
    }

    public String getAddressString(AddressData recipient)
    {
      // Joins an address and its failover chain with backticks. For a recipient A whose failover
      // is B, and B has none, the result is node(A) + "`" + node(B). The loop ends only when
      // getFailoverAddress returns null; a null recipient gives an empty string.
      StringBuffer sb = new StringBuffer();
      boolean firstAddressNode = true;
      while (recipient != null)
      {
        // The flag puts a backtick before every node except the first, so separators fall only
        // between nodes.
        if (firstAddressNode)
          firstAddressNode = false;
        else
          sb.append("`");

        sb.append(getCurrentNodeAddress(recipient));
        recipient = recipient.getFailoverAddress();
      }

      return sb.toString();
    }

    private String getClassType(AddressData address)
    {
        // Builds the type prefix for one node. The first matching instanceof test wins. Email
        // gives "E^" plus the mode in upper case, so mode "x" gives "E^X" and a null mode gives
        // "E^". Phone, WAP push, user and IM give a letter followed by "^". Any other class keeps
        // "-:".
        String type = "-:";
        if(address instanceof EmailAddressData)
        {
            type = "E";
            EmailAddressData e = (EmailAddressData)address;
            String mode = e.getMode();
            if (mode != null)
            mode = mode.toUpperCase();
            else
            mode = "";
            // getCurrentNodeAddress appends another "^", so the email prefix becomes "E^X^" and
            // phone becomes "P^^": both end up with two caret-ended fields. The fallback becomes
            // "-:^", which has only one.
            type += "^" + mode;
        }
        else if(address instanceof PhoneAddressData)
        {
            type = "P^";
        }
        else if(address instanceof WAPPushAddressData)
        {
            type = "W^";
        }
        else if(address instanceof UserAddressData)
        {
            type = "U^";
        }
        else if(address instanceof IMAddressData)
        {
            type = "I^";
        }

        return type;
    }

    private String getChannelString(DeliveryChannel ch)
    {
      // Renders a channel as transport^timeout^successStatusCode, with a null transport written as
      // empty. For example, transport "T", timeout 30 and success code 200 give "T^30^200". ch
      // must be non-null, and both callers check it.
      return noNull(ch.getTransportType())
      + "^" + ch.getTimeout()
      + "^" + ch.getSuccessStatusCode();
    }

    private String noNull(String in)
    {
      // Lets the string builders concatenate fields without writing the word "null" for absent
      // values.
      if (in == null)
        return "";
      else
        return in;
    }

    private String getCurrentNodeAddress(AddressData address)
    {
        // Builds the string for one node, without its failover chain. The address, encoding,
        // associated key, first name and last name each pass through encode and end in "^";
        // encoding comes before the key in the output. This base string is repeated once for each
        // delivery channel, with the channel's string appended.
        StringBuffer sb = new StringBuffer();

        String classType = getClassType(address);
        String addrString = noNull(address.getAddress());
        String associatedKey = noNull(address.getAssociatedKey());
        String encoding = noNull(address.getEncoding());
        String firstName = noNull(address.getFirstName());
        String lastName = noNull(address.getLastName());
        String baseString = classType + "^"
                             + encode(addrString) + "^"
                             + encode(encoding) + "^"
                             + encode(associatedKey) + "^"
                             + encode(firstName) + "^"
                             + encode(lastName) + "^";

        // With a primary channel P and failover channels F1 and F2, the result is base+ch(P) + "`"
        // + base+ch(F1) + "`" + base+ch(F2).
        DeliveryChannel primary = address.getPrimaryDeliveryChannel();
        if (primary != null)
        {
          sb.append(baseString);
          sb.append( getChannelString(primary));
        }

        // Without a primary channel, the output starts with a backtick before the first failover
        // entry. With no channels at all the node is an empty string, so its address fields are
        // not sent.
        DeliveryChannel[] deliveryChannels = address.getFailoverDeliveryChannels();
        if (deliveryChannels != null)
        {
          for (int i = 0; i < deliveryChannels.length; i++)
          {
            // Null entries in the failover array are skipped and add no separator.
            if (deliveryChannels[i] != null)
            {
              sb.append("`");
              sb.append(baseString);
              sb.append(getChannelString(deliveryChannels[i]));
            }
          }
        }
        return sb.toString();
    }


    static Class classForName(String className) {
            try {
                    // Loads a class by name and turns ClassNotFoundException into
                    // NoClassDefFoundError, so a class that cannot be found surfaces as an Error
                    // rather than a checked exception. That lets the lazy field initializers call
                    // it inline without a try block.
                    return Class.forName(className);
            } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
            }
    }

    /**
     * Class cache shared by all Push instances. Each field stays null until the first expression
     * that needs it loads the class through classForName; after that the same object is reused by
     * every call and registry.
     */
    static Class stringClass;
    static Class packetClass;
    static Class workOrderClass;
    /**
     * Holds the WorkOrder[] array class, loaded by its JVM binary name in soapGetStatus.
     */
    static Class workOrderArrayClass;
    static Class addressDataClass;
    static Class deviceAddressDataClass;
    static Class emailAddressDataClass;
    static Class phoneAddressDataClass;
	static Class imAddressDataClass;
    static Class wapPushAddressDataClass;
    static Class userAddressDataClass;
    static Class statusClass;
    static Class messagePartClass;
    static Class messageClass;
    static Class messageInfoClass;
    static Class multiPartClass;
    static Class deliveryChannelClass;
    static Class emsMessageClass;
    static Class predefinedAnimationClass;
    static Class predefinedSoundClass;
    static Class largeAnimationClass;
    static Class emsServiceClass;
    static Class largePictureClass;
    static Class smallAnimationClass;
    static Class smallPictureClass;
    static Class textFormatingClass;
    static Class userDefinedSoundClass;
    static Class variablePictureClass;
    static Class vCalServiceClass;
    static Class vCardServiceClass;
    static Class encodedSMSSegmentClass;
    static Class encodedSMSClass;
    static Class syncOTASettingClass;
}
