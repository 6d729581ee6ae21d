package oracle.panama.messaging.xms;

import oracle.panama.messaging.push.WorkOrder;

/**
 * Collects the work orders of a send, one call per work order.
 */
interface StatusVisitor
{
	void addStatus(WorkOrder workOrder);
}
