/*
 * Sends one message to one or more destinations through a Driver and records each outcome in
 * mStorage, using fields inherited from DeviceSender. Each destination string is split into device
 * type, sending mode and address first. A single destination uses the driver's scalar send;
 * several use the array send, whose per-destination results are sorted into delivered, queued,
 * failed and delayed groups and stored group by group, with delayed ids put back on the sending
 * queue. When performance logging is on, a pooled StringBuffer collects start time, ids, end time
 * and an outcome flag for each group and hands it to the logger. The return is 1 when the driver
 * answered, 0 on a fatal DriverException, -2 on any other throw, and -1 when a single send
 * returned null without throwing.
 */
package oracle.panama.messaging.transport.impl;

import java.util.ArrayList;

import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.transport.Driver;
import oracle.panama.messaging.transport.DriverBase;
import oracle.panama.messaging.transport.DriverException;
import oracle.panama.messaging.transport.TransportException;
import oracle.panama.messaging.transport.util.MiscUtil;

public class ODeviceSender extends DeviceSender
{
  private Driver mDriver;

  /**
   * Keeps the driver's info string for the log messages and the driver itself for every send.
   */
  protected ODeviceSender(Driver driver)
  {
    mDriverInfo = driver.getInfo();
    mDriver = driver;
  }

  public int send(Object runtime, String[] messageIds, String[] destinations, int retries, String encoding, int tracking, int expiration, int reliability, int priority, String fromAddr, String replyToAddr, Message msg)
  {
    StringBuffer sb = null;
    // The buffer is only borrowed when performance logging is on; every later use sits behind the
    // same check and it is released at the end.
    if (mLogger.pfEnabled()) {
      sb = mCache.getStringBuffer();
    }
    int length = destinations.length;
    int[] sendingModes = new int[length];
    String[] deviceTypes = new String[length];
    // each destination is "type#mode#address"
    for (int i = 0; i < length; i++)
    {
      // 35 is '#'. Each destination must hold two '#' or substring throws; for "sms#2#5551234" the
      // type is "sms", the mode 2 and the address "5551234". The caller's destinations array is
      // overwritten with the bare addresses.
      int lc = destinations[i].indexOf(35);
      deviceTypes[i] = destinations[i].substring(0, lc);
      int rc = destinations[i].indexOf(35, ++lc);
      sendingModes[i] = Integer.parseInt(destinations[i].substring(lc, rc));
      destinations[i] = destinations[i].substring(++rc);
    }

    String cid = null;
    // Stays -1 unless a branch below sets it to 0, -2 or 1.
    int returnValue = -1;
    String exceptionTrace = null;
    long timestamp = System.currentTimeMillis();
    // attemptTime keeps the start time, because timestamp is later overwritten with the completion
    // time.
    long attemptTime = timestamp;
    if (mLogger.pfEnabled()) {
      sb.setLength(0);
      sb.append(timestamp);
    }
    ArrayList deliveredIds;
    ArrayList deliveredCids;
    ArrayList delayedIds;
    ArrayList failedIds;
    ArrayList failedTraces;
    ArrayList stgedIds;
    ArrayList stgedCids;
    if (length == 1)
    {
      cid = null;
      exceptionTrace = null;
      try {
        // begin and end bracket the driver call; end sits in finally so it runs when the driver
        // throws.
        mMonitor.begin();
        cid = mDriver.send(deviceTypes[0], destinations[0], sendingModes[0], encoding, tracking, expiration, reliability, priority, fromAddr, replyToAddr, messageIds[0], msg);
      }
      catch (Throwable t) {
        exceptionTrace = MiscUtil.getTrace(t);
        // Only a DriverException at FATAL level yields 0 and the sending-disabled error; any other
        // throwable leaves -1, which becomes -2 below.
        if ((t instanceof DriverException)) {
          if (((DriverException)t).getLevel() == DriverException.FATAL) {
            if (mLogger.enabled(Logger.L_ERROR)) {
              mLogger.e(mLogger.getMessage("transport.driver.sendingdisabled", mDriverInfo, exceptionTrace));
            }

            returnValue = 0;
          }
        }
      } finally {
        mMonitor.end();
      }

      if (exceptionTrace != null) {
        if (returnValue == -1) returnValue = -2;
        // The trace is stored against every id in messageIds.
        mStorage.logSendingStatus(runtime, messageIds, exceptionTrace);
      }

      timestamp = System.currentTimeMillis();

      // A null cid without an exception stores nothing here and keeps -1, so the failure
      // performance line further down is written.
      if (cid != null) {
        // Only the first attempt is measured; the buffer already holds the start time, giving
        // "start,3,id,end,2".
        if ((mLogger.pfEnabled()) && (retries == 0)) {
          sb.append(Logger.MESSAGE_PROCESS);
          sb.append(messageIds[0]);
          sb.append(',');
          sb.append(timestamp);
          sb.append(',');
          sb.append(2);
          mLogger.p(sb, true);
        }
        if (cid.startsWith("EXCEPTION#")) {
          // "EXCEPTION#" is 10 characters, so the rest is the driver's trace; returnValue still
          // becomes 1 below.
          exceptionTrace = cid.substring(10);
          mStorage.logSendingStatus(runtime, messageIds, exceptionTrace);
        }
        else {
          if (cid.startsWith("QUEUE#")) {
            // Strips the 6-character "QUEUE#" prefix and stores the remaining id with status 0 and
            // the ready-to-send note.
            cid = cid.substring(6);
            // Ids longer than MESSAGE_ID_MAX_LENGTH are cut to that length, with a warning when
            // warnings are enabled.
            if (cid.length() > DriverBase.MESSAGE_ID_MAX_LENGTH) {
              if (mLogger.enabled(Logger.L_WARNING))
                mLogger.w(mLogger.getMessage("transport.message.idtoolong", cid, mDriverInfo, messageIds[0]));

              cid = cid.substring(0, DriverBase.MESSAGE_ID_MAX_LENGTH);
            }
            mStorage.logSendingStatus(runtime, messageIds[0], cid, 0, "message is ready to send to a gateway");
          }
          else
          {
            if (cid.length() > DriverBase.MESSAGE_ID_MAX_LENGTH) {
              if (mLogger.enabled(Logger.L_WARNING))
                mLogger.w(mLogger.getMessage("transport.message.idtoolong", cid, mDriverInfo, messageIds[0]));

              cid = cid.substring(0, DriverBase.MESSAGE_ID_MAX_LENGTH);
            }
            mStorage.logSendingStatus(runtime, messageIds[0], cid);
          }
        }
        returnValue = 1;
      }
    }
    else
    {
      String[] stagedMessageIds;
      String[] stagedCids;
      String[] cids = null;
      exceptionTrace = null;
      try {
        mMonitor.begin();
        // Only messageIds[0] goes to the driver, but each cids[i] is later matched to
        // messageIds[i] by index, so messageIds must be at least as long as the result array.
        cids = mDriver.send(deviceTypes, destinations, sendingModes, encoding, tracking, expiration, reliability, priority, fromAddr, replyToAddr, messageIds[0], msg);
      }
      catch (Throwable t)
      {
        exceptionTrace = MiscUtil.getTrace(t);
        if ((t instanceof DriverException)) {
          if (((DriverException)t).getLevel() == DriverException.FATAL) {
            if (mLogger.enabled(Logger.L_ERROR)) {
              mLogger.e(mLogger.getMessage("transport.driver.sendingdisabled", mDriverInfo, exceptionTrace));
            }

            returnValue = 0;
          }
        }
      } finally {
        mMonitor.end();
      }

      if (exceptionTrace != null) {
        if (returnValue == -1) returnValue = -2;
        mStorage.logSendingStatus(runtime, messageIds, exceptionTrace);
      }

      timestamp = System.currentTimeMillis();

      if (cids != null)
      {
        // Seven lists are borrowed from mCache only when the driver answered and are handed back
        // after every group is stored.
        deliveredIds = mCache.getArrayList();
        deliveredCids = mCache.getArrayList();
        delayedIds = mCache.getArrayList();
        failedIds = mCache.getArrayList();
        failedTraces = mCache.getArrayList();
        stgedIds = mCache.getArrayList();
        stgedCids = mCache.getArrayList();

        int stgLength = cids.length;
        // A null result marks the id as delayed; "EXCEPTION#" keeps the whole string as a trace,
        // "QUEUE#" keeps the id without the prefix, and anything else counts as delivered.
        for (int i = 0; i < stgLength; i++) {
          if (cids[i] != null) {
            if (cids[i].startsWith("EXCEPTION#")) {
              failedIds.add(messageIds[i]);
              failedTraces.add(cids[i]);
            }
            else {
              if (cids[i].startsWith("QUEUE#")) {
                stgedIds.add(messageIds[i]);
                stgedCids.add(cids[i].substring(6));
              }
              else {
                deliveredIds.add(messageIds[i]);
                deliveredCids.add(cids[i]);
              }
            }
          }
          else
            delayedIds.add(messageIds[i]);
        }

        stgLength = deliveredIds.size();
        if (stgLength > 0) {
          stagedMessageIds = new String[stgLength];
          stagedCids = new String[stgLength];
          deliveredIds.toArray(stagedMessageIds);
          deliveredCids.toArray(stagedCids);
          // The delivered group comes first, so the buffer still holds only the start time and
          // needs no reset; the later groups clear it and re-append attemptTime.
          if ((mLogger.pfEnabled()) && (retries == 0)) {
            sb.append(Logger.MESSAGE_PROCESS);
            sb.append(stagedMessageIds[0]);
            for (int i = 1; i < stgLength; i++) {
              sb.append(';');
              sb.append(stagedMessageIds[i]);
            }
            sb.append(',');
            sb.append(timestamp);
            sb.append(',');
            sb.append(2);
            mLogger.p(sb, true);
          }

          for (int i = 0; i < stgLength; i++) {
            if (stagedCids[i].length() > DriverBase.MESSAGE_ID_MAX_LENGTH) {
              if (mLogger.enabled(Logger.L_WARNING)) {
                mLogger.w(mLogger.getMessage("transport.message.idtoolong", stagedCids[i], mDriverInfo, stagedMessageIds[i]));
              }

              stagedCids[i] = stagedCids[i].substring(0, DriverBase.MESSAGE_ID_MAX_LENGTH);
            }
          }

          mStorage.logSendingStatus(runtime, stagedMessageIds, stagedCids);
        }

        stgLength = failedIds.size();
        if (stgLength > 0) {
          stagedMessageIds = new String[stgLength];
          stagedCids = new String[stgLength];
          failedIds.toArray(stagedMessageIds);
          // stagedCids is reused to hold the full failure strings, prefix included.
          failedTraces.toArray(stagedCids);
          if ((mLogger.pfEnabled()) && (retries == 0)) {
            sb.setLength(0);
            sb.append(attemptTime);
            sb.append(Logger.MESSAGE_PROCESS);
            sb.append(stagedMessageIds[0]);
            for (int i = 1; i < stgLength; i++) {
              sb.append(';');
              sb.append(stagedMessageIds[i]);
            }
            sb.append(',');
            sb.append(timestamp);
            sb.append(',');
            sb.append(1);
            mLogger.p(sb, true);
          }

          for (int i = 0; i < stgLength; i++) {
            exceptionTrace = stagedCids[i];
            // Each failed id gets its own status entry with its own trace, the 10-character prefix
            // removed.
            mStorage.logSendingStatus(runtime, new String[] { stagedMessageIds[i] }, exceptionTrace.substring(10));
          }

        }

        stgLength = stgedIds.size();
        if (stgLength > 0) {
          stagedMessageIds = new String[stgLength];
          stagedCids = new String[stgLength];
          stgedIds.toArray(stagedMessageIds);
          stgedCids.toArray(stagedCids);
          if ((mLogger.pfEnabled()) && (retries == 0)) {
            sb.setLength(0);
            sb.append(attemptTime);
            sb.append(Logger.MESSAGE_PROCESS);
            sb.append(stagedMessageIds[0]);
            for (int i = 1; i < stgLength; i++) {
              sb.append(';');
              sb.append(stagedMessageIds[i]);
            }
            sb.append(',');
            sb.append(timestamp);
            sb.append(',');
            sb.append(2);
            mLogger.p(sb, true);
          }

          for (int i = 0; i < stgLength; i++) {
            if (stagedCids[i].length() > DriverBase.MESSAGE_ID_MAX_LENGTH) {
              if (mLogger.enabled(Logger.L_WARNING)) {
                mLogger.w(mLogger.getMessage("transport.message.idtoolong", stagedCids[i], mDriverInfo, stagedMessageIds[i]));
              }

              stagedCids[i] = stagedCids[i].substring(0, DriverBase.MESSAGE_ID_MAX_LENGTH);
            }
          }

          // Queued ids are stored with status 0 and the ready-to-send note, as in the
          // single-destination path.
          mStorage.logSendingStatus(runtime, stagedMessageIds, stagedCids, 0, "message is ready to send to a gateway");
        }

        stgLength = delayedIds.size();
        if (stgLength > 0) {
          stagedMessageIds = new String[stgLength];
          delayedIds.toArray(stagedMessageIds);
          if ((mLogger.pfEnabled()) && (retries == 0)) {
            sb.setLength(0);
            sb.append(attemptTime);
            sb.append(Logger.MESSAGE_PROCESS);
            sb.append(stagedMessageIds[0]);
            for (int i = 1; i < stgLength; i++) {
              sb.append(';');
              sb.append(stagedMessageIds[i]);
            }
            sb.append(',');
            sb.append(timestamp);
            sb.append(',');
            sb.append(1);
            mLogger.p(sb, true);
          }

          // Delayed ids are requeued with mDelay while retries is below mMaxRetries, otherwise
          // with -1; with mMaxRetries 3, retries 2 gets mDelay and retries 3 gets -1.
          int delay = -1;
          if (retries < mMaxRetries) delay = mDelay;
          try {
            mStorage.enqueueSendingMessage(runtime, stagedMessageIds, delay);
          } catch (TransportException te) {
            exceptionTrace = MiscUtil.getTrace(te);
            mStorage.logSendingStatus(runtime, stagedMessageIds, exceptionTrace);
          }

        }

        mCache.releaseArrayList(deliveredIds);
        mCache.releaseArrayList(deliveredCids);
        mCache.releaseArrayList(delayedIds);
        mCache.releaseArrayList(failedIds);
        mCache.releaseArrayList(failedTraces);
        mCache.releaseArrayList(stgedIds);
        mCache.releaseArrayList(stgedCids);
        // The call counts as handled whenever the driver answered, even if some ids failed or were
        // delayed.
        returnValue = 1;
      }
    }

    // Reached with -1, 0 or -2; the buffer then holds only the start time, and every id is joined
    // with ';' under flag 1.
    if ((returnValue != 1) && 
      (mLogger.pfEnabled())) {
      if (retries == 0) {
        sb.append(Logger.MESSAGE_PROCESS);
        sb.append(messageIds[0]);
        for (int i = 1; i < messageIds.length; i++) {
          sb.append(';');
          sb.append(messageIds[i]);
        }
        sb.append(',');
        sb.append(timestamp);
        sb.append(',');
        sb.append(1);
        mLogger.p(sb, true);
      }

    }

    if (mLogger.pfEnabled()) {
      mCache.releaseStringBuffer(sb);
    }

    return returnValue;
  }
}
