/*
 * Full sender that adds packet sending on top of the simple sender. A packet whose content is a
 * DOM document is sent with that document serialized to text, and other packets pass through
 * unchanged.
 */
package oracle.panama.messaging.xms;

import java.util.Vector;

import oracle.panama.messaging.push.Packet;
import oracle.panama.messaging.push.WorkOrder;

import org.w3c.dom.Document;

public class XMSSenderImpl extends XMSSimpleSenderImpl implements XMSSender
{
	class WorkOrderStatusVisitor implements StatusVisitor
	{
		public void addStatus(WorkOrder status)
		{
			// Unlike StringStatusVisitor, this keeps null work orders and records nothing in a
			// map.
			repr.add(status);
		}

		WorkOrder[] getAll()
		{
			return (WorkOrder[])repr.toArray(new WorkOrder[repr.size()]);
		}

		Vector repr = new Vector();
	}

	public XMSSenderImpl(String uri, String username, String password) throws XMSException
	{
		super(uri, username, password);
	}

	public WorkOrder[] sendMsg(Packet packet) throws XMSException
	{
		// The packet must carry a message, or this throws NullPointerException.
		Object anyContent = packet.getMessage().getContent();
		if(anyContent instanceof Document)
		{
			// DOM content is sent as text on a copy of the packet

			String documentText = getDocumentAsString((Document)anyContent);
			Packet newPacket;
			try
			{
				newPacket = (Packet)packet.clone();
			}
			catch(CloneNotSupportedException e)
			{
				throw new XMSException(e);
			}
			newPacket.getMessage().setContent(documentText);
			packet = newPacket;
		}

		return super.sendMsg(packet);
	}

	boolean isXMSInternalPacket(String mimeType)
	{
		// True for the mobile XML and plain-text types and for XHTML as judged by XMSUtil; null
		// gives false.
		return (mimeType != null && (mimeType.startsWith("text/vnd.oracle.mobilexml") ||
				XMSUtil.isXHTMLContentType(mimeType) ||
				mimeType.startsWith("text/plain")));
	}

}
