/*
 * Runs one retriever thread that takes ids from an IMStore priority queue, removes the matching
 * ReceivedItem and passes it on. A received message goes through the pre-receive hooks, the
 * message listener and the post-receive hooks in that order, and its outcome is logged with
 * logReceivingStatus. A status item goes to the status or error listener and is logged with
 * logProcessingStatus. Each hook and listener call is bracketed by mMonitor.begin and end. The
 * outcome text is the STATUSES entry for the listener's result, or the trace text when any step
 * throws.
 */
package oracle.panama.messaging.transport.impl;

import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.transport.Destination;
import oracle.panama.messaging.transport.DeviceInfo;
import oracle.panama.messaging.transport.Listener;
import oracle.panama.messaging.transport.SenderInfo;
import oracle.panama.messaging.transport.Status;
import oracle.panama.messaging.transport.StatusListener;
import oracle.panama.messaging.transport.util.MiscUtil;
import oracle.panama.messaging.transport.util.PriorityQueue;

public class IMRetriever extends Retriever
{
    private IMStore mStore = IMStore.getInstance();
    
    protected IMRetriever()
    {
    }
    
    public void run()
    {
        String id = null, mid=null, pstatus=null;
        Status status=null;
        Message message = null;
        long time = -1;
        StringBuffer sbh=null, sbp=null, sbd=null;
        int istatus=0;
        String fromAddr=null, address=null;
        Destination dest=null;
        DeviceInfo di=null;
        SenderInfo si=null;
        
        // Unlike the dispatcher, this uses mQueue as the queue name as it is, with no '%' suffix
        // stripped.
        PriorityQueue q = mStore.getQueue(mQueue);

        ReceivedItem ri = null;
        StatusListener listener=null;
        
        if(mLogger.pfEnabled())
        {
            sbh = new StringBuffer();
            sbp = new StringBuffer();
            sbd = new StringBuffer();
        }
        while(mEnabled)
        {
            if(mLogger.pfEnabled())
            {
                sbh.setLength(0);
                sbd.setLength(0);
                time = System.currentTimeMillis();
                sbh.append(time);
                sbd.append(time);
            }
            mid = (String)q.dequeue();
            if(sbd!=null)time = System.currentTimeMillis();
            
            if(mid!=null)
            {
                // removeMessage both fetches and deletes the item, so a second copy of the same id
                // in the queue finds nothing and is skipped.
                ri = (ReceivedItem)mStore.removeMessage(mid);
                
                if(ri!=null)
                {
                    id = ri.mMessageId;
                    // IGNORED is the result kept when no listener runs, such as for a status item
                    // whose listener is null.
                    istatus=Listener.IGNORED;
                    
                    //process message
                    if(ri.isMessage())
                    {
                        try
                        {
                            //extract recipient address and original msg from obj (unicast)
                            dest=ri.mDestination;
                            si = ri.mSenderInfo;
                            message = ri.mMessage;
                            di=ri.mDeviceInfo;
                            address=ri.mAddress;
                            fromAddr=ri.mFromAddress;
                            
                            // A throw from any hook or from the listener is rethrown after
                            // mMonitor.end runs in finally, which skips the remaining steps. The
                            // outer catch then records the trace instead of a status name.
                            for(int i=0; i<mPreReceiverHookCount; i++)
                            {
	                            try
	                            {
	                                mMonitor.begin();
	                                mPreReceiverHooks[i].onMessage(dest, si, message);
	                            }
	                            catch(Throwable t){throw t;}
	                            finally{mMonitor.end();}
                            }
                            
                            // The processing line spans only the message listener call, not the
                            // hooks, and it is not written if the listener throws.
                            if(sbp!=null)
                            {
                                sbp.setLength(0);
                                sbp.append(System.currentTimeMillis());
                            }
                            try
                            {
                                mMonitor.begin();
                                istatus=mMessageListener.onMessage(fromAddr, di, address, message);       
                            }
                            catch(Throwable t){throw t;}
                            finally{mMonitor.end();}                            
                            
                            if(sbp!=null)
                            {
                                sbp.append(Logger.MESSAGE_PROCESS);
                                sbp.append(id);
                                sbp.append(',');
                                sbp.append(System.currentTimeMillis());
                                sbp.append(',');
                                sbp.append(istatus);
                                mLogger.p(sbp, true);
                            }
                            for(int i=0; i<mPostReceiverHookCount; i++)
                            {
                            	try
                            	{
                            		mMonitor.begin();
                            		mPostReceiverHooks[i].onMessage(dest, si, message);
	                            }
	                            catch(Throwable t){throw t;}
	                            finally{mMonitor.end();}
                            }
                            
                            // istatus must be a valid STATUSES index; an out-of-range listener
                            // result throws here and is recorded as a trace.
                            pstatus = STATUSES[istatus];
                        }
                        catch(Throwable me)
                        {
                            pstatus = MiscUtil.getTrace(me);
                        }
                        
                        //change inbox item's status
                        mStorage.logReceivingStatus(id, pstatus);
                        
                        // Performance lines are written for messages only; status items produce
                        // none.
                        if(mLogger.pfEnabled())
                        {
                            sbd.append(Logger.MESSAGE_DEQUEUE);
                            sbd.append(id);
                            sbd.append(',');
                            sbd.append(time);
                            mLogger.p(sbd, true);
                            
                            sbh.append(Logger.MESSAGE_HANDLE);
                            sbh.append(id);
                            sbh.append(',');
                            sbh.append(System.currentTimeMillis());
                            sbh.append(mTransportId);
                            mLogger.p(sbh, true);
                        }
                    }
                    else //process status
                    {
                        try
                        {
                            status = ri.mStatus;
                            
                            listener = mStatusListener;
                            // Negative status types go to the error listener and all others to the
                            // status listener. A null listener leaves the result IGNORED.
                            if(status.getType()<0)listener=mErrorListener;

                            if(listener!=null)
                            {
                                try
                                {
                                    mMonitor.begin();
                                    istatus = listener.onStatus(id, status);
                                }
                                catch(Throwable t){throw t;}
                                finally{mMonitor.end();}
                            }
                            
                            pstatus = STATUSES[istatus];
                        }
                        catch(Throwable se)
                        {
                            pstatus = MiscUtil.getTrace(se);
                        }
                        // Status outcomes are logged under the item's status id, not its message
                        // id.
                        mStorage.logProcessingStatus(ri.mStatusId, pstatus);
                    }
                    
                }  
            }
        }
    }
}
