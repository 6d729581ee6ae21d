/*
 * Runs one dispatcher thread that takes message ids from an in-memory priority queue held by the
 * IMStore singleton. For each id it fetches the stored SendingItem and recipient addresses and
 * hands them to the next DeviceSender in round-robin order. Failed sends are re-queued through
 * mStorage, with a retry delay while retries remain, and a sender that returns 0 is removed. The
 * loop runs until mEnabled is cleared, including by itself when no sender is left. Optional
 * performance lines record dequeue, processing and handling times for first attempts.
 */
package oracle.panama.messaging.transport.impl;

import oracle.panama.messaging.transport.TransportException;
import oracle.panama.messaging.transport.util.MiscUtil;
import oracle.panama.messaging.transport.util.PriorityQueue;

public class IMDispatcher extends Dispatcher
{
    private IMStore mStore = IMStore.getInstance();
    
    protected IMDispatcher()
    {
    }
    
    public void run()
    {
        String[] ids = null;
        String[] addresses=null;
        StringBuffer sbh=null, sbp=null, sbd=null;
        int count=-1;
        long id=-1;
        long time=-1;
        int sent=-1;
        int retries=-1;
        String mid=null;
        SendingItem si=null;
        DeviceSender ds=null;
        // mQueue must contain '%': only the part before it names the store queue, and without one
        // substring(0,-1) throws before the loop starts.
        int pos = mQueue.indexOf('%');
        String qn = mQueue.substring(0,pos); 
        
        PriorityQueue q = mStore.getQueue(qn);
        if(mLogger.pfEnabled())
        {
            sbh = new StringBuffer();
            sbp = new StringBuffer();
            sbd = new StringBuffer();
        }
        if(mLogger.enabled(Logger.L_NOTIFY))
        {
            mLogger.n("Dispatcher " + mThreadId.get() + " for " + mDriver + " started");
        }
        
        while(mEnabled)
        {
            ids=null;    
            if(mLogger.pfEnabled())
            {
                sbh.setLength(0);
                sbd.setLength(0);
                time = System.currentTimeMillis();
                sbh.append(time);
                sbd.append(time);
            }
            mid = (String)q.dequeue();
            
            // time is taken again after dequeue, so the dequeue line records both when waiting
            // started (the prefix) and when an id arrived.
            if(sbd!=null){
            	time = System.currentTimeMillis();
            }
            
            // A null id skips straight to the next pass. ids stays null, so no performance line is
            // written.
            if(mid!=null)
            {
                addresses = mStore.getAddresses(mid);
                si = (SendingItem)mStore.getMessage(mid);
                
                if(si!=null && addresses!=null)
                {
                    ds=null;
                    try
                    {
                        // Senders are used round-robin: with three senders and mCurrentSender at
                        // 2, the next send goes to sender 0. If mSenders is empty, the modulo
                        // throws, the fallback to index 0 throws too, and ds stays null.
                        mCurrentSender = (mCurrentSender+1)%mSenders.length;
                        ds = mSenders[mCurrentSender];
                    }
                    catch(Throwable tt)
                    {
                        try
                        {
                            ds=mSenders[0];
                            mCurrentSender=0;
                        }
                        catch(Throwable t){}
                    }
                    
                    if(ds==null)
                    {	
                        if(mLogger.enabled(Logger.L_NOTIFY))
                        {
                            mLogger.n("Dispatcher " + mThreadId.get() + " for " + mDriver + " found no sender left");
                        }
                        
                        // With no sender left, the id is put back at its own priority and its
                        // store entries are kept; then this dispatcher stops.
                        q.enqueue(mid, si.mPriority);
                        mEnabled=false;
                        break;
                    }
                    
                    // The id has the form prefix@number, and each recipient gets its own id
                    // counting up from that number. For s@100 with three addresses, the ids are
                    // s@100, s@101 and s@102.
                    pos = mid.indexOf('@');
                    String sid = mid.substring(0,pos+1); 
                    id = Long.parseLong(mid.substring(pos+1));
                    
                    //assign sequential ids for recipients
                    count=addresses.length;
                    ids = new String[count];
                    for(int i=0; i<count; i++)
                    {
                        ids[i]=sid + (id++);
                    }
                    retries=si.mRetries;
                    sent=-1;
                    try
                    {	
                        // sent stays -1 if send throws, so an exception is handled below like a
                        // reported failure.
                        sent = ds.send(null, ids, addresses, retries,
                                       si.mEncoding, si.mTracking, si.mExpiration, si.mReliability, si.mPriority,
                                       si.mFromAddress, si.mReplyToAddress, si.mMessage);
                    }
                    catch(Throwable e)
                    {	
                        mStorage.logSendingStatus(null, ids, MiscUtil.getTrace(e));
                        // On a first attempt that throws, a processing line with status 1 is
                        // written, timed from the moment the id was dequeued.
                        if(sbp!=null && retries==0)
                        {
                            sbp.setLength(0);
                            sbp.append(time);
                            sbp.append(Logger.MESSAGE_PROCESS);
                            sbp.append(ids[0]);
                            for(int i=1; i<ids.length; i++)
                            {
                                sbp.append(';');
                                sbp.append(ids[i]);
                            }
                            sbp.append(',');
                            sbp.append(System.currentTimeMillis());
                            sbp.append(',');
                            sbp.append(1);
                            mLogger.p(sbp, true);
                        }
                    }
                    // A failed send is re-queued in storage with mRetryDelay while the item's
                    // retry count is below mMaxRetries; past that, the delay passed is -1.
                    if(sent==-1)
                    {
                        int delay=-1;
                        if(retries<mMaxRetries)
                        {
                            delay = mRetryDelay;
                        }
                        try{mStorage.enqueueSendingMessage(null, ids, delay);}
                        catch(TransportException te)
                        {
                            mStorage.logSendingStatus(null, ids, MiscUtil.getTrace(te));
                        }
                    }
                    else if(sent==0)
                    {
                        // A result of 0 drops this sender from the rotation. Only a result of -1
                        // re-queues the message.
                        removeDeviceSender(ds);
                    }
                    
                    // The in-memory copies are removed whatever the outcome; any retry goes
                    // through mStorage, not this queue.
                    mStore.removeAddresses(mid);
                    mStore.removeMessage(mid);
                }
            }
            
            // Dequeue and handle lines are written only for first attempts (retries 0) and list
            // every recipient id separated by ';'. retries keeps its value from the last processed
            // item.
            if(mLogger.pfEnabled() && retries==0 && ids!=null && ids.length > 0)
            {
                sbh.append(Logger.MESSAGE_HANDLE);
                sbd.append(Logger.MESSAGE_DEQUEUE);
                sbh.append(ids[0]);
                sbd.append(ids[0]);
                for(int i=1; i<ids.length; i++)
                {
                    sbh.append(';');
                    sbd.append(';');
                    sbh.append(ids[i]);
                    sbd.append(ids[i]);
                }
                sbd.append(',');
                sbd.append(time);
                mLogger.p(sbd, true);
                sbh.append(',');
                sbh.append(System.currentTimeMillis());
                sbh.append(mTransportId);
                mLogger.p(sbh, true);
            }
        }
        if(mLogger.enabled(Logger.L_NOTIFY))
        {
            mLogger.n("Dispatcher " + mThreadId.get() + " for " + mDriver + " exited");
        }
    }
}
