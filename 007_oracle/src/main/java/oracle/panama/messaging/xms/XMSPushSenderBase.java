/*
 * Sends messages through a push client and tracks their work orders. createPacket gives a packet
 * an empty message, the return addresses of every registered delivery type and the
 * internal-message header. sendPacket checks the packet, sends it through sendMsg and hands each
 * returned work order to a StatusVisitor. StringStatusVisitor records each work order in woMap
 * under its message ID, and getStatus(String[]) later looks the IDs up there before asking the
 * push client for their status. Push errors are rethrown as XMSException.
 */
package oracle.panama.messaging.xms;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.common.mms.MM1Notification;
import oracle.panama.messaging.push.AddressData;
import oracle.panama.messaging.push.DeviceAddressData;
import oracle.panama.messaging.push.Packet;
import oracle.panama.messaging.push.Push;
import oracle.panama.messaging.push.PushException;
import oracle.panama.messaging.push.Status;
import oracle.panama.messaging.push.StatusListener;
import oracle.panama.messaging.push.WorkOrder;
import oracle.panama.model.DeliveryType;

public abstract class XMSPushSenderBase
extends XMSSenderBase
{	
	/**
	 * Header name that setXMSMessageHeader sets to "true" on the packet's message.
	 */
	public static final String XMS_INTERNAL_MESSAGE = "X-XMSInternalMessage";
	XMSPushSenderBase(String url,
			String userName,
			String password)
	throws XMSException
	{
		try
		{
			mPushClient = new Push(url, userName, password);
		}
		catch(PushException e)
		{
			// Construction fails as a whole when the push client cannot be created, so mPushClient
			// is always set on a built object.
			throw new XMSException("Could not createPush sender: ", e);
		}
	}

	WorkOrder[] getWorkOrders(String[] statusIds)
	{
		Vector ret = new Vector();
		// IDs with no entry in woMap are skipped, so the result can be shorter than statusIds and
		// its positions need not match the input.
		for(int i = 0; i < statusIds.length; i++)
		{
			WorkOrder tmp = (WorkOrder)woMap.get(statusIds[i]);
			if(tmp != null)
			{
				ret.add(tmp);
			}
		}

		return (WorkOrder[])ret.toArray(new WorkOrder[ret.size()]);
	}


	class StringStatusVisitor implements StatusVisitor
	{
		public StringStatusVisitor(Map woMap)
		{
			this.woMap = woMap;
		}

		/**
		 * Null work orders are ignored; a repeated message ID is listed again and replaces the
		 * earlier map entry.
		 */
		public void addStatus(WorkOrder status)
		{
			if(status != null)
			{
				String msgId = status.getMessageID();
				repr.add(msgId);
				woMap.put(msgId, status);
			}
		}

		String[] getAll()
		{
			return (String[])repr.toArray(new String[repr.size()]);
		}

		Vector repr = new Vector();
		Map woMap = null;
	}

	protected final AddressData createAddressData(String tmpRecipient)
	{
		try
		{
			return AddressDataFactory.getInstance().createAddressData(tmpRecipient);
		}
		catch(Exception e)
		{
			// an unparsable recipient yields null
		}

		return null;
	}

	protected final AddressData[] createAddressData(String[] tmpRecipients)
	{
		// Positions match tmpRecipients, with null wherever a recipient could not be turned into
		// an address.
		AddressData[] addresses = new AddressData[tmpRecipients.length];
		for(int i = 0; i < tmpRecipients.length; i++)
		{
			addresses[i] = createAddressData(tmpRecipients[i]);
		}

		return addresses;
	}

	protected String[] getMessageIds(WorkOrder[] workOrders)
	{
		String[] ret = new String[workOrders.length];

		for(int ii = 0; ii < workOrders.length; ii++)
		{
			WorkOrder workOrder = workOrders[ii];
			ret[ii] = workOrder.getMessageID();
		}

		return ret;
	}

	protected final Packet createPacket()
	{
		Packet ret = new Packet();
		ret.setMessage(new Message());
		// sendMsg sets both again, so they also reach a packet whose message was replaced after
		// this call.
		setReturnAddresses(ret);
		setXMSMessageHeader(ret);
		return ret;
	}


	protected boolean emptyVector(Vector v)
	{
		if(v == null)
		{
			return true;
		}
		else
		{
			if(v.size() == 0)
			{
				return true;
			}
		}

		return false;
	}

	protected Packet setPacketMetaInfo(Packet packet)
	{
		packet.setMetaInfo("_XMS_INTERNAL_PACKET", "true");
		return packet;
	}

	protected Packet setXMSMessageHeader(Packet packet)
	{
		Message message = packet.getMessage();
		if(message != null)
		{
			message.setHeader(XMS_INTERNAL_MESSAGE, "true");
		}

		return packet;
	}

	protected Packet setReturnAddresses(Packet packet)
	{
		Iterator iter = getDeliveryTypeIterator();
		while(iter.hasNext())
		{
			DeliveryType dt = (DeliveryType)iter.next();
			AddressData ad = getReturnAddress(dt);
			// The instanceof check also skips types with no stored return address, since null
			// fails it.
			if(ad instanceof DeviceAddressData)
			{				
				String transport = dt.getName();
				// From and reply-to addresses already on the packet are kept; only missing ones
				// get the registered return address.
				if(packet.getFrom(transport) == null)
				{
					packet.setFrom(transport, (DeviceAddressData)ad);
				}

				if(packet.getReplyTo(transport) == null)
				{
					packet.setReplyTo(transport, (DeviceAddressData)ad);
				}

			}
		}

		return packet;
	}

	protected final void sendPacket(Packet packet, StatusVisitor statusVisitor) throws XMSException
	{
		Message msg = packet.getMessage();
		if(msg == null)
		{
			throw new XMSException("Packet message==null");
		}

		// MM1 notifications may have no content; every other message needs some.
		if(msg.getContent() == null && !(msg instanceof MM1Notification))
		{
			throw new XMSException("Message content==null");
		}

		// Recipients in either list are enough; the packet is rejected only when both lists are
		// null or empty.
		if(emptyVector(packet.getRecipients()) && emptyVector(packet.getAllRecipients()))
		{
			throw new XMSException("NO recipients specified for packet!");
		}

		WorkOrder[] workOrders = sendMsg(packet);
		// A null result from sendMsg means no work orders and no visitor calls.
		int last = (workOrders != null ? workOrders.length : 0);

		for(int ii = 0; ii < last; ii++)
		{
			statusVisitor.addStatus(workOrders[ii]);
		}
	}

	public WorkOrder[] sendMsg(Packet packet)
	throws XMSException
	{
		setXMSMessageHeader(packet);
		setReturnAddresses(packet);

		try
		{
			return mPushClient.sendMsg(packet);
		}
		catch(PushException ex)
		{
			throw new XMSException(ex);
		}
	}

	public final String getStatus(String statusId) throws XMSException
	{
		String[] tmp = new String[1];
		tmp[0] = statusId;
		String[] tmp2 = getStatus(tmp);
		// Yields null when the status array for the single ID is null or empty.
		return (tmp2 != null && tmp2.length > 0 ? tmp2[0] : null);
	}

	public void setProxy(String host, int port)
	{
		mPushClient.setProxy(host, port);
	}

	public void setProxy(String host, int port, String userID, String password)
	{
		mPushClient.setProxy(host, port, userID, password);
	}

	public final String[] getStatus(String[] statusIDs) throws XMSException
	{
		return getMessageStatusStrings(getWorkOrders(statusIDs));
	}

	public final Status[] getStatus(WorkOrder[] workOrders) throws XMSException
	{
		// All work orders are checked before the push client is called, so a single null rejects
		// the whole request.
		for(int i = 0; i < workOrders.length; i++)
		{
			if(workOrders[i] == null)
			{
				throw new XMSException("Invalid workorder!");
			}
		}

		try
		{
			return mPushClient.getStatus(workOrders);
		}
		catch(PushException ex)
		{
			ex.printStackTrace();
			throw new XMSException(ex);
		}
	}

	public final Status getStatus(WorkOrder workOrder) throws XMSException
	{
		try
		{
			return mPushClient.getStatus(workOrder);
		}
		catch(PushException ex)
		{
			throw new XMSException(ex);
		}
	}

	protected final String[] getMessageStatusStrings(WorkOrder[] workOrders) throws XMSException
	{
		// Assumes the push client returns one status per work order in the same order, since
		// results are written by position into an array sized by workOrders.
		String[] ret = new String[workOrders.length];

		Status[] statuses = getStatus(workOrders);

		for(int ii = 0; ii < statuses.length; ii++)
		{
			Status status = statuses[ii];
			ret[ii] = status.getContent();
		}

		return ret;
	}

	public String[] getSupportedTransports() throws XMSException
	{
		try
		{
			return mPushClient.getSupportedTransports();
		}
		catch(PushException ex)
		{
			throw new XMSException(ex);
		}
	}

	public final void removeStatusListener() throws XMSException
	{
		try
		{
			mPushClient.removeStatusListener();
		}
		catch(PushException ex)
		{
			throw new XMSException(ex);
		}
	}

	public final void setStatusListener(StatusListener statusListener) throws XMSException
	{
		try
		{
			mPushClient.setStatusListener(statusListener);
		}
		catch(PushException ex)
		{
			throw new XMSException(ex);
		}
	}

	public final void setStatusListener(StatusListener statusListener, String cbHost, int cbPort) throws XMSException
	{
		try
		{
			mPushClient.setStatusListener(statusListener, cbHost, cbPort);
		}
		catch(PushException ex)
		{
			throw new XMSException(ex);
		}
	}

	/**
	 * Maps a message ID to its work order; StringStatusVisitor fills it and getWorkOrders reads
	 * it.
	 */
	protected final Map woMap = new HashMap();
	protected final Push mPushClient;
}
