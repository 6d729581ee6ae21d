/*
 * Extends the string-level sender with packet sending that returns work orders, status queries by
 * work order, and a status listener that can be set, optionally with a callback host and port, or
 * removed.
 */
package oracle.panama.messaging.xms;

import oracle.panama.messaging.push.Packet;
import oracle.panama.messaging.push.Status;
import oracle.panama.messaging.push.StatusListener;
import oracle.panama.messaging.push.WorkOrder;

public interface XMSSender
extends XMSSimpleSender
{
	void setStatusListener(StatusListener listener) throws XMSException;
	void setStatusListener(StatusListener listener, String cbHost, int cbPort) throws XMSException;
	Status[] getStatus(WorkOrder[] workOrders) throws XMSException;
	Status getStatus(WorkOrder workOrder) throws XMSException;
	void removeStatusListener() throws XMSException;
	WorkOrder[] sendMsg(Packet packet) throws XMSException;
}
