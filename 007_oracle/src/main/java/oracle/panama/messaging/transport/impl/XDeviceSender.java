package oracle.panama.messaging.transport.impl;

import java.util.ArrayList;

import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.transport.Address;
import oracle.panama.messaging.transport.DriverBase;
import oracle.panama.messaging.transport.DriverException;
import oracle.panama.messaging.transport.Profile;
import oracle.panama.messaging.transport.Report;
import oracle.panama.messaging.transport.TransportException;
import oracle.panama.messaging.transport.XDriver;
import oracle.panama.messaging.transport.util.MiscUtil;

/**
 * This class implements the interface for sending message to address using <code>XDriver</code>.
 */
public class XDeviceSender extends DeviceSender
{
  private XDriver mDriver; // driver instance

  /**
   * Constructs <code>XDeviceSender</code> using specified parameters.
   *
   * @param driver <code>XDriver</code> instance
   */
  protected XDeviceSender(XDriver driver)
  {
    mDriverInfo = driver.getInfo();
    mDriver = driver;
  }

  /**
   * Sends message to specified addresses.
   *
   * @param runtime runtime object
   * @param messageIds message IDs to be sent
   * @param addresses addresses to be sent message to
   * @param retries indicate how many times message is tried in re-sending
   * @param encoding mail character encoding
   * @param tracking tracking level
   * @param expiration message expiration
   * @param reliability message reliability
   * @param priority message priority
   * @param fromAddr from address
   * @param replyToAddr reply-to address
   * @param message message object
   * @return status of sending
   */
  public int send(Object runtime, String[] messageIds, String[] addresses, int retries, String encoding,
    int tracking, int expiration, int reliability, int priority, String fromAddr, String replyToAddr, Message message)
  {
    int rt = -1; // store returned value from sending

    // initialize necessary object to send message
    int i, size;
    StringBuffer buffer = null; // store product log entry
    if (mLogger.pfEnabled()) buffer = mCache.getStringBuffer();
    int ml = addresses.length; // get length of address

    // update the destination address
    Address[] taddrs = new Address[ml];
    int j, k;
    for (i=0; i<ml; i++)
    {
      taddrs[i] = new Address();
      j = addresses[i].indexOf('#');
      k = addresses[i].indexOf('#', ++j);
      taddrs[i].setDeliveryType(addresses[i].substring(0, j - 1));
      taddrs[i].setDeliveryMode(Integer.parseInt(addresses[i].substring(j, k)));
      taddrs[i].setAddress(addresses[i].substring(++k));
      taddrs[i].setMessageId(messageIds[i]);
    }
    
    // create the message profile
    Profile prof = new Profile();
    prof.setReplyTo(replyToAddr);
    prof.setFromAddress(fromAddr);
    prof.setEncoding(encoding);
    prof.setExpiration(expiration);
    prof.setReliability(reliability);
    prof.setTracking(tracking);
    prof.setPriority(priority);

    // get current system time
    long ct = System.currentTimeMillis();
    if (mLogger.pfEnabled())
    {
      buffer.setLength(0);
      buffer.append(ct);
    }

    // send message
    if (ml == 1)
    {
      Report report = null;
      String error = null;
      try
      {
        mMonitor.begin();
        report = mDriver.send(taddrs[0], prof, message);
      }
      catch (Throwable e)
      {
        // check if any error
        error = MiscUtil.getTrace(e);

        // check if the driver has disabled sending
        if (e instanceof DriverException)
        {
          DriverException de = (DriverException)e;
          if (de.getLevel() == DriverException.FATAL)
          {
            if (mLogger.enabled(Logger.L_ERROR)) mLogger.e(mLogger.getMessage("transport.driver.sendingdisabled", mDriverInfo,error));
            rt = 0;
          }
        }
      }
      finally
      {
        mMonitor.end();
      }

      // check returning report from driver
      if (error != null)
      {
        if (rt == -1) rt = -2;

        mStorage.logSendingStatus(runtime, messageIds, error);
      }
      else if (report != null)
      {
        if (report.getType() < 0)
        {
          // failed to sent the message
          error = report.getContent(); // get the reason why message is failed to sent
          mStorage.logSendingStatus(runtime, messageIds, error);
        }
        else
        {
          // update process milestone for message sent
          ct = System.currentTimeMillis();
          String cid = report.getMessageId();
          
          // update process milestone
          if (cid != null)
          {
            if (mLogger.pfEnabled() && (retries == 0))
            {
              buffer.append(Logger.MESSAGE_PROCESS);
              buffer.append(messageIds[0]);
              buffer.append(',');
              buffer.append(ct);
              buffer.append(',');
              buffer.append(2);
              mLogger.p(buffer, true);
            }
 
            // check the length of message ID
            if (cid.length() > DriverBase.MESSAGE_ID_MAX_LENGTH)
            {
              if (mLogger.enabled(Logger.L_WARNING)) mLogger.w(mLogger.getMessage("transport.message.idtoolong", cid, mDriverInfo, messageIds[0]));
              cid = cid.substring(0, DriverBase.MESSAGE_ID_MAX_LENGTH);
            }

            // update sent status
            mStorage.logSendingStatus(runtime, messageIds[0], cid);
          }
          else
          {
            requeue(runtime, messageIds, retries);
          }
          
          // set sending status
          rt = 1;
        }
      }
    }
    else
    {
      // send message
      ArrayList sentIds, sentCids, pausedIds, failedIds, failedReasons;
      Report[] reports = null;
      String error = null;
      try
      {
        mMonitor.begin();
        reports = mDriver.send(taddrs, prof, message);
      }
      catch (Throwable e)
      {
        // check if error reply
        error = MiscUtil.getTrace(e);

        // check if the driver has disabled sending
        if (e instanceof DriverException)
        {
          DriverException de = (DriverException)e;
          if (de.getLevel() == DriverException.FATAL)
          {
            if (mLogger.enabled(Logger.L_ERROR)) mLogger.e(mLogger.getMessage("transport.driver.sendingdisabled", mDriverInfo,error));
            rt = 0;
          }
        }
      }
      finally
      {
        mMonitor.end();
      }

      // check returning reports from driver
      if (error != null)
      {
        if (rt == -1) rt = -2;

        mStorage.logSendingStatus(runtime, messageIds, error);
      }
      else
      {
        ct = System.currentTimeMillis();

        // sort the reports into sent, failed and paused recipients
        if (reports != null)
        {
          sentIds = mCache.getArrayList();
          sentCids = mCache.getArrayList();
          pausedIds = mCache.getArrayList();
          failedIds = mCache.getArrayList();
          failedReasons = mCache.getArrayList();
          String cid;
          ml = reports.length;
          for (i=0; i<ml; i++)
          {
            if ((reports[i] != null)&&(reports[i].getType() < 0))
            {
              failedIds.add(messageIds[i]);
              failedReasons.add(reports[i].getContent());
            }
            else
            {
              cid = null;
              if (reports[i] != null) cid = reports[i].getMessageId();
              if (cid != null)
              {
                sentIds.add(messageIds[i]);
                sentCids.add(cid);
              }
              else pausedIds.add(messageIds[i]);
            }
          }

          // update process milestone for message recipients sent
          size = sentIds.size();
          if (size > 0)
          {
            String[] n = new String[size];
            String[] id = new String[size];
            sentIds.toArray(n);
            sentCids.toArray(id);

            if (mLogger.pfEnabled() && (retries == 0))
            {
              buffer.append(Logger.MESSAGE_PROCESS);
              buffer.append(n[0]);
              for (i=1; i<size; i++)
              {
                buffer.append(';');
                buffer.append(n[i]);
              }
              buffer.append(',');
              buffer.append(ct);
              buffer.append(',');
              buffer.append(2);
              mLogger.p(buffer, true); // log
            }
           
            // check the length of message ID
            for (i=0; i<size; i++)
            {
              if (id[i].length() > DriverBase.MESSAGE_ID_MAX_LENGTH)
              {
                if (mLogger.enabled(Logger.L_WARNING))
                  mLogger.w(mLogger.getMessage("transport.message.idtoolong", id[i], mDriverInfo, n[i]));
                id[i] = id[i].substring(0, DriverBase.MESSAGE_ID_MAX_LENGTH);
              }
            }

            // update sent status
            mStorage.logSendingStatus(runtime, n, id);
          }

          size = failedIds.size();
          if (size > 0)
          {
            // process failed sending
            String[] n = new String[size];
            String[] m = new String[size];
            failedIds.toArray(n);
            failedReasons.toArray(m);

            if (mLogger.pfEnabled() && (retries == 0))
            {
              buffer.append(Logger.MESSAGE_PROCESS);
              buffer.append(n[0]);
              for (i=1; i<size; i++)
              {
                buffer.append(';');
                buffer.append(n[i]);
              }
              buffer.append(',');
              buffer.append(ct);
              buffer.append(',');
              buffer.append(1);
              mLogger.p(buffer, true); // log
            }

            // update sending status
            for (i=0; i<size; i++)
            {
              mStorage.logSendingStatus(runtime, new String[]{n[i]}, m[i]); // update sending status
            }
          }

          size = pausedIds.size();
          if (size > 0)
          {
            // log sending pause for some message recipient
            String[] n = new String[size];
            pausedIds.toArray(n);

            if (mLogger.pfEnabled() && (retries == 0))
            {
              buffer.append(Logger.MESSAGE_PROCESS);
              buffer.append(n[0]);
              for (i=1; i<size; i++)
              {
                buffer.append(';');
                buffer.append(n[i]);
              }
              buffer.append(',');
              buffer.append(ct);
              buffer.append(',');
              buffer.append(1);
              mLogger.p(buffer, true); // log
            }

            requeue(runtime, n, retries);
          }

          // release the cache
          mCache.releaseArrayList(sentIds);
          mCache.releaseArrayList(sentCids);
          mCache.releaseArrayList(pausedIds);
          mCache.releaseArrayList(failedIds);
          mCache.releaseArrayList(failedReasons);
          rt = 1;
        }
      }
    }

    // message process milestones
    if (mLogger.pfEnabled())
    {
      if ((rt != 1)&&(retries == 0))
      {
        buffer.append(Logger.MESSAGE_PROCESS);
        buffer.append(messageIds[0]);
        size = messageIds.length;
        for (i=1; i<size; i++)
        {
          buffer.append(';');
          buffer.append(messageIds[i]);
        }
        buffer.append(',');
        buffer.append(ct);
        buffer.append(',');
        buffer.append(1);
        mLogger.p(buffer, true);
      }

      // release product log entry
      mCache.releaseStringBuffer(buffer);
    }

    // all things are done
    return rt;
  }

  /**
   * Requeues messages whose delivery is pending for a later retry; once retries reach the
   * maximum, -1 is passed as the delay. A failed requeue is logged as their sending status.
   */
  private void requeue(Object runtime, String[] ids, int retries)
  {
    int delay = -1;
    if (retries < mMaxRetries) delay = mDelay;
    try
    {
      mStorage.enqueueSendingMessage(runtime, ids, delay);
    }
    catch (TransportException te)
    {
      mStorage.logSendingStatus(runtime, ids, MiscUtil.getTrace(te));
    }
  }
}
