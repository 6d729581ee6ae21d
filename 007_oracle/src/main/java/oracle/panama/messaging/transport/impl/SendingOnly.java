/*
 * Turns send requests into messages queued through Storage, with no billing step. The
 * single-destination send resolves the carrier and driver on the Destination and enqueues one
 * message. The array send branches on which of DeviceInfo and MessageInfo the caller gave. With
 * both, one driver lookup and one enqueue call cover every device. Otherwise private overloads
 * collect per-device drivers and settings into parallel arrays, and a grouping step enqueues
 * devices with matching settings together. Returned ids line up with the input devices by index.
 */
package oracle.panama.messaging.transport.impl;

import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.common.MessageInfo;
import oracle.panama.messaging.transport.Destination;
import oracle.panama.messaging.transport.DeviceInfo;
import oracle.panama.messaging.transport.SenderInfo;
import oracle.panama.messaging.transport.TransportException;

public class SendingOnly extends SendingHelper
{

  protected SendingOnly()
  {
    super();
  }

  /**
   * Returns the id from Storage for one destination. The device must carry a DeviceInfo and a
   * MessageInfo; both are read without null checks.
   */
  public String send(String name, long sender, Destination device, SenderInfo si, Message message, String[] addr) throws TransportException
  {
    String address = device.getAddress();
    DeviceInfo di = device.getDeviceInfo();
    String type = di.getDeliveryType();
    MessageInfo mi = device.getMessageInfo();
    
    // The carrier lookup is optional and its return value is ignored; only the driver is read back
    // from the device afterwards.
    if (mCarrierFinder != null)
      mCarrierFinder.getCarrierName(device);
    
    mDriverFinder.getDriver(device, message);
    // The driver is taken from the Destination after getDriver runs, not from getDriver's return
    // value.
    String driver = device.getDriver();
    
    if (driver == null)
    {
      throw new TransportException(ErrorCodes.DRIVER_NOT_FOUND, 
              mLogger.getMessage("transport.driver.notfound", di.toString()));
    }
    String encoding = di.getEncoding();
    String carrier = di.getCarrier();
    String fromAddr = null;
    String replyToAddr = null;
    // set sender infos
    if (si != null)
    {
      // A SenderInfo supplies from and reply-to addresses only if its delivery type matches the
      // device's, ignoring case; otherwise both stay null.
      if (type.equalsIgnoreCase(si.getDeliveryType()))
      {
        fromAddr = si.getFromAddress();
        replyToAddr = si.getReplyToAddress();
      }
    }
    int tracking = mi.getTracking();
    int expiration = mi.getExpiration();
    int delay = mi.getDelay();
    int session = mi.getSession();
    int priority = mi.getPriority();
    int reliability = mi.getReliability();
    // The delivery mode goes in front of the address, for example mode 3 and address "12345"
    // become "3#12345".
    address = String.valueOf(device.getDeliveryMode()) + '#' + address;
    return mStorage.enqueueSendingMessage(sender, driver, address,
                          type, carrier, encoding, tracking,
                          expiration, fromAddr, replyToAddr, delay, session, 
                          priority, reliability, message);
  }

  /**
   * Branches on which of DeviceInfo and MessageInfo are null. The three partial cases go to
   * private overloads that look up drivers per device. Only when both are given is one driver
   * shared by every device.
   */
  public String[] send(String name, long sender, Destination[] devices, SenderInfo[] sender_info, DeviceInfo di, MessageInfo mi, Message message, String[] addr) throws TransportException
  {
    if (di == null && mi == null)
      return send(name, sender, devices, sender_info, message, addr);

    if (di == null) 
      return send(name, sender, devices, sender_info, mi, message, addr);
    if (mi == null)
      return send(name, sender, devices, sender_info, di, message, addr);

    // find the driver instance for the name
    String driver;
    // With both infos given, one lookup picks a single driver for the whole batch, and the
    // devices' own driver settings are not consulted.
    driver = mDriverFinder.getDriver(di, mi, message);
    if (driver == null)
    {
      throw new TransportException(ErrorCodes.DRIVER_NOT_FOUND,
              mLogger.getMessage("transport.driver.notfound", di.toString()));
    }
    int num = devices.length;
    String[] addresses = new String[num];
    for (int i = 0; i < num; i++)
      addresses[i] = String.valueOf(devices[i].getDeliveryMode()) + '#' + devices[i].getAddress();
    String type = di.getDeliveryType();
    String encoding = di.getEncoding();
    String carrier = di.getCarrier();
    String fromAddr = null;
    String replyToAddr = null;
    // set sender infos
    if (sender_info != null)
    {
      int infos = sender_info.length;
      SenderInfo si;
      for (int k = 0; k < infos; k++)
      {
        si = sender_info[k];
        if (si != null)
        {
          // The first SenderInfo whose delivery type matches, ignoring case, wins. type must be
          // non-null whenever a non-null SenderInfo is checked.
          if (type.equalsIgnoreCase(si.getDeliveryType()))
          {
            replyToAddr = si.getReplyToAddress();
            fromAddr = si.getFromAddress();
            break;
          }
        }
      }
    }
    int tracking = mi.getTracking();
    int expiration = mi.getExpiration();
    int delay = mi.getDelay();
    int priority = mi.getPriority();
    int session = mi.getSession();
    int reliability = mi.getReliability();
    // All addresses go to Storage in one call, so the returned ids follow the order of devices.
    return mStorage.enqueueSendingMessage(sender, driver, addresses,
                          type, carrier, encoding, tracking,
                          expiration, fromAddr, replyToAddr, delay, session, 
                          priority, reliability, message);
  }

  /**
   * Handles a shared DeviceInfo with per-device MessageInfo. It gives every device the same
   * DeviceInfo, resolves drivers, and gathers each device's tracking, expiration, delay, session,
   * priority and reliability into parallel arrays. It then groups and enqueues them through the
   * DeviceInfo overload. The carrier finder is not called on this path.
   */
  private String[] send(String name, long sender, Destination[] devices, SenderInfo[] sender_info, DeviceInfo di, Message message, String[] addr) throws TransportException
  {
    // get delivery infos for the devices
    int num = devices.length;
    String[] addresses = new String[num];
    String[] drivers = new String[num];
    int[] trackings = new int[num];
    int[] expirations = new int[num];
    int[] delays = new int[num];
    int[] sessions = new int[num];
    int[] priorities = new int[num];
    int[] reliabilities = new int[num];

    // The shared DeviceInfo must be set on each device before the batch driver lookup, which reads
    // the devices.
    for (int i = 0; i < num; i++)
      devices[i].setDeviceInfo(di);
    mDriverFinder.getDriver(devices, message);
    for (int i = 0; i < num; i++)
    {
      MessageInfo mi = devices[i].getMessageInfo();

      // get driver instance for this sender
      drivers[i] = devices[i].getDriver();
      // One device without a driver aborts the whole batch before anything is enqueued.
      if (drivers[i] == null)
        throw new TransportException(ErrorCodes.DRIVER_NOT_FOUND, 
                mLogger.getMessage("transport.driver.notfound", di.toString()));
      trackings[i] = mi.getTracking();
      expirations[i] = mi.getExpiration();
      delays[i] = mi.getDelay();
      sessions[i] = mi.getSession();
      priorities[i] = mi.getPriority();
      reliabilities[i] = mi.getReliability();
    }
    for (int i = 0; i < num; i++)
      addresses[i] = String.valueOf(devices[i].getDeliveryMode()) + '#' + devices[i].getAddress();
    // send
    return send(name, sender, 
                drivers,
                addresses, 
                sender_info,
                di, 
                trackings,
                expirations,
                delays,
                sessions,
                priorities,
                reliabilities,
                message, 
                addr);

  }

  /**
   * Handles a shared MessageInfo with per-device DeviceInfo. Delivery types are read before the
   * lookups, encodings and carriers after them. Every device gets the same MessageInfo, so
   * grouping only needs to compare driver, type and encoding.
   */
  private String[] send(String name, long sender, Destination[] devices, SenderInfo[] sender_info, MessageInfo mi, Message message, String[] addr) throws TransportException
  {
    int num = devices.length;
    String[] addresses = new String[num];
    String[] types = new String[num];

    for (int i = 0; i < num; i++)
    {
      DeviceInfo di = devices[i].getDeviceInfo();
      types[i] = di.getDeliveryType();
    }
    // set MessageInfo to devices
    for (int i = 0; i < num; i++)
    {
      // The shared MessageInfo must be on every device before the carrier and driver lookups run.
      devices[i].setMessageInfo(mi);
    }
    // get delivery infos for the devices
    if (mCarrierFinder != null)
      mCarrierFinder.getCarrierName(devices);
    mDriverFinder.getDriver(devices, message);
    String[] drivers = new String[num];
    String[] encodings = new String[num];
    String[] carriers = new String[num];
    for (int i = 0; i < num; i++)
    {
      DeviceInfo di = devices[i].getDeviceInfo();
      // get driver instance for this sender
      drivers[i] = devices[i].getDriver();
      // Any device without a driver throws before the enqueue step, so a failure queues nothing.
      if (drivers[i] == null)
        throw new TransportException(ErrorCodes.DRIVER_NOT_FOUND, 
                mLogger.getMessage("transport.driver.notfound", di.toString()));
      encodings[i] = di.getEncoding();
      carriers[i] = di.getCarrier();
    }
    for (int i = 0; i < num; i++)
      addresses[i] = String.valueOf(devices[i].getDeliveryMode()) + '#' + devices[i].getAddress();
    // send
    return send(name, sender, 
                drivers,
                addresses, 
                sender_info, 
                types,
                encodings,
                carriers,
                mi,
                message, 
                addr);                                    
  }

  /**
   * Handles the case where neither info is given, so each device's own DeviceInfo and MessageInfo
   * supply every setting. All the settings go into parallel arrays for the fully general grouping
   * overload.
   */
  private String[] send(String name, long sender, Destination[] devices, SenderInfo[] sender_info, Message message, String[] addr) throws TransportException
  {
    int num = devices.length;
    String[] addresses = new String[num];
    String[] types = new String[num];

    for (int i = 0; i < num; i++)
    {
      DeviceInfo di = devices[i].getDeviceInfo();
      devices[i].getMessageInfo();
      types[i] = di.getDeliveryType();
    }
    // get delivery infos for the devices
    String[] drivers = new String[num];
    String[] encodings = new String[num];
    String[] carriers = new String[num];
    int[] trackings = new int[num];
    int[] expirations = new int[num];
    int[] delays = new int[num];
    int[] sessions = new int[num];
    int[] priorities = new int[num];
    int[] reliabilities = new int[num];
    if (mCarrierFinder != null)
      mCarrierFinder.getCarrierName(devices);
    // Drivers are resolved for the whole array in one call, after the optional carrier lookup;
    // each result is then read from its device.
    mDriverFinder.getDriver(devices, message);
    for (int i = 0; i < num; i++)
    {
      DeviceInfo di = devices[i].getDeviceInfo();
      MessageInfo mi = devices[i].getMessageInfo();
      // get driver instance for this sender
      drivers[i] = devices[i].getDriver();
      if (drivers[i] == null)
        throw new TransportException(ErrorCodes.DRIVER_NOT_FOUND, 
                mLogger.getMessage("transport.driver.notfound", di.toString()));
      encodings[i] = di.getEncoding();
      carriers[i] = di.getCarrier();
      trackings[i] = mi.getTracking();
      expirations[i] = mi.getExpiration();
      delays[i] = mi.getDelay();
      sessions[i] = mi.getSession();
      priorities[i] = mi.getPriority();
      reliabilities[i] = mi.getReliability();
    }
    for (int i = 0; i < num; i++)
      addresses[i] = String.valueOf(devices[i].getDeliveryMode()) + '#' + devices[i].getAddress();
    
    // send
    return send(name, sender, 
                drivers,
                addresses, 
                sender_info, 
                types,
                encodings,
                carriers,
                trackings,
                expirations,
                delays,
                sessions,
                priorities,
                reliabilities,
                message, 
                addr);                                    
  }

  /**
   * Enqueues devices in groups and returns one id per address, in input order. For each device not
   * yet assigned, it collects the later devices that share driver, type, encoding, tracking,
   * expiration, delay and priority. The group goes to Storage in one call, with carriers, sessions
   * and reliabilities passed per address. A device with no match is enqueued alone. Comparing
   * every pair costs quadratic time in the number of devices.
   */
  private String[] send(String name, long sender, 
                        String[] drivers,
                        String[] addresses,
                        SenderInfo[] sender_info, 
                        String[] types,
                        String[] encodings,
                        String[] carriers,
                        int[] trackings,
                        int[] expirations,
                        int[] delays,
                        int[] sessions,
                        int[] priorities,
                        int[] reliabilities,
                        Message message, String[] addr) throws TransportException
  {
    message.getSimpleHeader("mid");
    
    
    int num = addresses.length;
    String[] ids = new String[num];
    // Reused by every group; only the first k entries are valid for the current device.
    int[] indices = new int[num];
    int infos = 0;
    if (sender_info != null)
      infos = sender_info.length;
    
    for (int i = 0; i < num; i++)
    {
      // A device already sent as part of an earlier group is skipped.
      if (ids[i] != null)
        continue;

      String driver = drivers[i];
      String type = types[i];
      String encoding = encodings[i];
      int tracking = trackings[i];
      int expiration = expirations[i];
      int delay = delays[i];
      int priority = priorities[i];
      
      String fromAddr = null;
      String replyToAddr = null;
      // Sender info is matched once per group, using the leader's type. Every member has the same
      // type, so the same from and reply-to addresses apply to all of them.
      for (int k = 0; k < infos; k++)
      {
        SenderInfo si = sender_info[k];
        if (si != null)
        {
          if (type.equalsIgnoreCase(si.getDeliveryType()))
          {
            replyToAddr = si.getReplyToAddress();
            fromAddr = si.getFromAddress();
            break;
          }
        }
      }
      
      int k = 0;
      for (int j = i+1; j < num; j++)
      {
        // Encodings match when both are null or equal. Types are compared case-sensitively here,
        // while sender info matching ignores case.
        if (ids[j] == null && 
            driver.equals(drivers[j]) &&
            type.equals(types[j]) &&
            ((encoding == null && encodings[j] == null) || (encoding != null && encoding.equals(encodings[j]))) &&
            tracking == trackings[j] &&
            expiration == expirations[j] &&
            delay == delays[j] &&
            priority == priorities[j])
        {
          indices[k++] = j;
        }
      }
      if ( k > 0)
      {
        String[] addrs;
        String[] carrs;
        int[] seses;
        int[] rels;
        // The leader takes slot 0 and the k matches follow, so a group holds k + 1 addresses.
        int n = k + 1;
        addrs = new String[n];
        carrs = new String[n];
        seses = new int[n];
        rels = new int[n];;
        addrs[0] = addresses[i];
        carrs[0] = carriers[i];
        seses[0] = sessions[i];
        rels[0] = reliabilities[i];
        n = 1;
        for (int j = 0; j < k; j++)
        {
          int m = indices[j];
          addrs[n] = addresses[m];
          carrs[n] = carriers[m];
          seses[n] = sessions[m];
          rels[n++] = reliabilities[m];
        }
        String[] tmp = mStorage.enqueueSendingMessage(sender, driver, addrs,
                          type, carrs, encoding, tracking,
                          expiration, fromAddr, replyToAddr, delay, seses, 
                          priority, rels, message);
        // Storage must return ids in the order of addrs. For example, if devices 0, 2 and 3 match,
        // tmp[0], tmp[1] and tmp[2] go to ids[0], ids[2] and ids[3]; device 1 is then sent alone
        // and devices 2 and 3 are skipped.
        ids[i] = tmp[0];
        n = 1;
        for (int j = 0; j < k; j++)
        {
          ids[indices[j]] = tmp[n++];
        }
      }
      else
      {
        // A device with no matching peer is enqueued with its own scalar settings.
        ids[i] = mStorage.enqueueSendingMessage(sender, driver, addresses[i], 
                          type, carriers[i], encoding, tracking, 
                          expiration, fromAddr, replyToAddr, delay, sessions[i],
                          priority, reliabilities[i], message);
      }
    }     
    return ids;
  }

  /**
   * Grouping step for a shared MessageInfo. Tracking, expiration, delay, priority, session and
   * reliability are the same for every device. So devices only need the same driver, type and
   * encoding to share an enqueue call, and only addresses and carriers vary within a group.
   */
  private String[] send(String name, long sender, 
                        String[] drivers,
                        String[] addresses,
                        SenderInfo[] sender_info, 
                        String[] types,
                        String[] encodings,
                        String[] carriers,
                        MessageInfo mi1,
                        Message message, String[] addr) throws TransportException
  {
    message.getSimpleHeader("mid");
    
    int num = addresses.length;
    String[] ids = new String[num];
    int[] indices = new int[num];

    // Read once, because every device shares this MessageInfo.
    int tracking = mi1.getTracking();
    int expiration = mi1.getExpiration();
    int delay = mi1.getDelay();
    int priority = mi1.getPriority();
    int session = mi1.getSession();
    int reliability = mi1.getReliability();

    int infos = 0;
    if (sender_info != null)
      infos = sender_info.length;
    
    for (int i = 0; i < num; i++)
    {
      if (ids[i] != null)
        continue;

      String driver = drivers[i];
      String type = types[i];
      String encoding = encodings[i];
      
      String fromAddr = null;
      String replyToAddr = null;
      for (int k = 0; k < infos; k++)
      {
        SenderInfo si = sender_info[k];
        if (si != null)
        {
          if (type.equalsIgnoreCase(si.getDeliveryType()))
          {
            replyToAddr = si.getReplyToAddress();
            fromAddr = si.getFromAddress();
            break;
          }
        }
      }
      
      int k = 0;
      for (int j = i+1; j < num; j++)
      {
        // Encoding equality treats two nulls as a match, so devices without an encoding can still
        // be grouped.
        if (ids[j] == null && 
            driver.equals(drivers[j]) &&
            type.equals(types[j]) &&
            ((encoding == null && encodings[j] == null) || (encoding != null && encoding.equals(encodings[j]))))
        {
          indices[k++] = j;
        }
      }
      if ( k > 0)
      {
        String[] addrs;
        String[] carrs;
        int n = k + 1;
        addrs = new String[n];
        carrs = new String[n];
        addrs[0] = addresses[i];
        carrs[0] = carriers[i];
        n = 1;
        for (int j = 0; j < k; j++)
        {
          int m = indices[j];
          addrs[n] = addresses[m];
          carrs[n++] = carriers[m];
        }
      
        String[] tmp = mStorage.enqueueSendingMessage(sender, driver, addrs,
                          type, carrs, encoding, tracking,
                          expiration, fromAddr, replyToAddr, delay, session, 
                          priority, reliability, message);
        // Ids are mapped back as in the general overload: slot 0 to the leader, then each matched
        // index in collection order.
        ids[i] = tmp[0];
        n = 1;
        for (int j = 0; j < k; j++)
        {
          ids[indices[j]] = tmp[n++];
        }
      }
      else
      {
        ids[i] = mStorage.enqueueSendingMessage(sender, driver, addresses[i], 
                          type, carriers[i], encoding, tracking, 
                          expiration, fromAddr, replyToAddr, delay, session,
                          priority, reliability, message);
      }
    }     
    return ids;
  }


  /**
   * Grouping step for a shared DeviceInfo. Type, encoding and carrier come from di for every
   * device, so sender info is resolved once before the loop. Devices group on driver, tracking,
   * expiration, delay and priority, with sessions and reliabilities passed per address.
   */
  private String[] send(String name, long sender, 
                        String[] drivers,
                        String[] addresses,
                        SenderInfo[] sender_info, 
                        DeviceInfo di, 
                        int[] trackings,
                        int[] expirations,
                        int[] delays,
                        int[] sessions,
                        int[] priorities,
                        int[] reliabilities,
                        Message message, String[] addr) throws TransportException
  {
    message.getSimpleHeader("mid");
    
    // Type, encoding and carrier are the same for the whole batch, so they are read once here.
    String type = di.getDeliveryType();
    String encoding = di.getEncoding();
    String carrier = di.getCarrier();

    String fromAddr = null;
    String replyToAddr = null;
    // set sender infos
    if (sender_info != null)
    {
      int infos = sender_info.length;
      SenderInfo si;
      for (int k = 0; k < infos; k++)
      {
        si = sender_info[k];
        if (si != null)
        {
          // Matching ignores case, and the first match wins; when nothing matches, both addresses
          // stay null for every device.
          if (type.equalsIgnoreCase(si.getDeliveryType()))
          {
            replyToAddr = si.getReplyToAddress();
            fromAddr = si.getFromAddress();
            break;
          }
        }
      }
    }
    int num = addresses.length;
    String[] ids = new String[num];
    int[] indices = new int[num];
    for (int i = 0; i < num; i++)
    {
      if (ids[i] != null)
        continue;

      String driver = drivers[i];
      
      int tracking = trackings[i];
      int expiration = expirations[i];
      int delay = delays[i];
      int priority = priorities[i];
      
      int k = 0;
      for (int j = i+1; j < num; j++)
      {
        // No type or encoding comparison is needed, since all devices share di.
        if (ids[j] == null && 
            driver.equals(drivers[j]) &&
            tracking == trackings[j] &&
            expiration == expirations[j] &&
            delay == delays[j] &&
            priority == priorities[j])
        {
          indices[k++] = j;
        }
      }
      if ( k > 0)
      {
        String[] addrs;
        int[] seses;
        int[] rels;
        int n = k + 1;
        addrs = new String[n];
        seses = new int[n];
        rels = new int[n];;
        addrs[0] = addresses[i];
        seses[0] = sessions[i];
        rels[0] = reliabilities[i];
        n = 1;
        for (int j = 0; j < k; j++)
        {
          int m = indices[j];
          addrs[n] = addresses[m];
          seses[n] = sessions[m];
          rels[n++] = reliabilities[m];
        }
        // A single carrier string is passed for the whole group, unlike the per-address carrier
        // array used in the other grouping overloads.
        String[] tmp = mStorage.enqueueSendingMessage(sender, driver, addrs,
                          type, carrier, encoding, tracking,
                          expiration, fromAddr, replyToAddr, delay, seses, 
                          priority, rels, message);
        ids[i] = tmp[0];
        n = 1;
        for (int j = 0; j < k; j++)
        {
          ids[indices[j]] = tmp[n++];
        }
      }
      else
      {
        // The unmatched device is enqueued alone, using its own session and reliability.
        ids[i] = mStorage.enqueueSendingMessage(sender, driver, addresses[i], 
                          type, carrier, encoding, tracking, 
                          expiration, fromAddr, replyToAddr, delay, sessions[i],
                          priority, reliabilities[i], message);
      }
    }     
    return ids;
  }

}
