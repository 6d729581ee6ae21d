/*
 * Holds one outgoing push message with its addressing: sender and reply-to addresses,
 * per-transport recipient lists, a flat recipient list, failover transport names and string
 * metadata. Sender and reply-to each have two shapes, an optional user address plus a table of
 * device addresses keyed by transport type, and the no-argument getFrom and getReplyTo merge both
 * with the user first. Recipients added with a transport name go into the per-transport table and
 * are rewritten to that transport. Recipients added without one go into the flat list and may be
 * checked by validateRecipient. The validation flag is read at call time by setMessage and the
 * flat addRecipients, so set it before those calls.
 */
package oracle.panama.messaging.push;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.common.MessageInfo;

public class Packet implements Cloneable, Serializable {


  /**
   * Maps a transport type string to the sender's DeviceAddressData for that transport; the
   * user-level sender is kept apart in fromUser.
   */
  public Hashtable         from = new Hashtable();
  public UserAddressData   fromUser;
  public UserAddressData   replyToUser;
  /**
   * Same layout as from, for reply-to device addresses keyed by transport type.
   */
  public Hashtable         replyTo = new Hashtable();
  public Message           message;
  public MessageInfo       msgInfo;
  /**
   * Maps a transport type to the String[] of failover transport names given to setFailover; the
   * array is stored and returned as is, not copied.
   */
  public Hashtable         failover      = new Hashtable();
  /**
   * Maps a transport type to a Vector of DeviceAddressData filled by the transport-specific
   * addRecipients; each stored address has that transport as its primary type.
   */
  public Hashtable         recipients  = new Hashtable();
  /**
   * Flat list of AddressData recipients with no transport key, filled by
   * addRecipients(AddressData[]) and returned live by getRecipients().
   */
  public Vector            vAddress  = new Vector();
  public Hashtable         metaInfo         = new Hashtable();
  public String[]          compactAddress;
  /**
   * Read at call time by setMessage and addRecipients(AddressData[]); turning it on later does not
   * check data already stored.
   */
  public boolean           validation  = false;

  /**
   * Builds a new Packet and copies each field into it. The tables get their entries copied with
   * putAll, but the values themselves are shared. A clone and its original therefore hold the same
   * recipient Vectors and failover arrays, so appending to a transport's list in one shows in the
   * other. Message and msgInfo are shared references, and only compactAddress gets a fresh array.
   */
  public Object clone() throws CloneNotSupportedException
  {
        Packet ret = new Packet();
        // If cloning either user address throws, the stack trace is printed and the copy goes on;
        // a replyToUser not yet cloned then stays null in the result.
        try
        {
            ret.fromUser = (UserAddressData)(fromUser != null ? fromUser.clone():null);
            ret.replyToUser = (UserAddressData)(replyToUser != null ? replyToUser.clone():null);

        }
        catch (CloneNotSupportedException e)
        {
          e.printStackTrace();
        }
        


        ret.from.putAll(from);
        ret.replyTo.putAll(replyTo);
        ret.failover.putAll(failover);
        ret.recipients.putAll(recipients);
        ret.metaInfo.putAll(metaInfo);

        int vAddressLen = (vAddress != null ? vAddress.size():0);
        for (int i=0;i<vAddressLen;i++)
        {
          // The cast means every element of vAddress must be an AddressData. The element is added
          // by reference, so the copy's list is new but its address objects are shared.
          AddressData addressData = (AddressData)vAddress.elementAt(i);
          ret.vAddress.add(addressData);

        }

  
        if(compactAddress != null)
        {
            ret.compactAddress = new String[compactAddress.length];
            System.arraycopy(compactAddress,0,ret.compactAddress,0,compactAddress.length);
        }
        
        
        ret.message = message;
        ret.msgInfo = msgInfo;


        return ret;
  } 
  
  
  /**
   * Uses only message and recipients, both of which equals also compares, so two equal packets
   * always hash alike. Example: with both null the hash is 97.
   */
  public int hashCode() {
    int hash = 97;
    if(message != null)
      hash += message.hashCode();
    if(recipients != null) 
      hash += recipients.hashCode();
    return hash;
  }
  
  public boolean equals(Object other) {
    if(other == this)
      return true;
    if(other == null)
      return false;
    if(getClass() != other.getClass())
      return false;
    Packet pkt = (Packet)other;
    // Each field counts as equal when both sides are the same reference or the left side equals
    // the right. Hashtables and Vectors compare their contents, and compactAddress compares
    // element by element through Arrays.equals.
    boolean result = (from == pkt.from || ((from != null) && from.equals(pkt.from))) &&
                     (fromUser == pkt.fromUser || ((fromUser != null) && fromUser.equals(pkt.fromUser))) &&
                     (replyToUser == pkt.replyToUser || ((replyToUser != null) && replyToUser.equals(pkt.replyToUser))) &&
                     (replyTo == pkt.replyTo || ((replyTo != null) && replyTo.equals(pkt.replyTo))) &&
                     (message == pkt.message || ((message != null) && message.equals(pkt.message))) &&
                     (msgInfo == pkt.msgInfo || ((msgInfo != null) && msgInfo.equals(pkt.msgInfo))) &&
                     (failover == pkt.failover || ((failover != null) && failover.equals(pkt.failover))) &&
                     (recipients == pkt.recipients || ((recipients != null) && recipients.equals(pkt.recipients))) &&
                     (vAddress == pkt.vAddress || ((vAddress != null) && vAddress.equals(pkt.vAddress))) &&
                     (metaInfo == pkt.metaInfo || ((metaInfo != null) && metaInfo.equals(pkt.metaInfo))) &&
                     (compactAddress == pkt.compactAddress || ((compactAddress != null) && Arrays.equals(compactAddress, pkt.compactAddress))) &&
                     (validation == pkt.validation);
                     
    return result;
  }

  
  public void setValidation(boolean validation)
  {
    this.validation = validation;
  }
  
  
  public boolean getValidation()
  {
    return validation;
  }
  
  
  /**
   * Only a DeviceAddressData sender is stored under the transport; any other non-null type is
   * ignored without notice. A null sender removes that transport's entry instead. Hashtable
   * rejects a null key, so transport must not be null.
   */
  public void setFrom(String transport,AddressData sender)
  {
    if(sender != null)
    {
      if(sender instanceof DeviceAddressData)
        from.put(transport,(DeviceAddressData)sender);
    }
    else
    {
      from.remove(transport);
    }
  }  
  
  
  public void setFrom(String transport,DeviceAddressData sender)
  {
    from.put(transport,sender);
  }
  


  public Hashtable getFromAddresses(){
    // Returns a shallow copy of the table, so callers can add or remove keys without touching this
    // packet, but the address objects are shared.
    return (Hashtable)from.clone();
  }

  public Hashtable getReplyToAddresses(){
    return (Hashtable)replyTo.clone();
  }


  public DeviceAddressData getFrom(String transport)
  {
    return (DeviceAddressData)from.get(transport);
  }
  
  
  /**
   * A user address replaces fromUser, and a device address is filed under its own primary
   * transport type. A device with a null or empty primary type, a null sender and any other type
   * are all ignored.
   */
  public void setFrom(AddressData sender)
  {
    if(sender instanceof UserAddressData)
      fromUser = (UserAddressData)sender;
    else if(sender instanceof DeviceAddressData)
    {
      String transport = sender.getPrimaryTransportType();
      if(transport != null && transport.length()>0)
        setFrom(transport,(DeviceAddressData)sender);
    }
  }
  
  
  public UserAddressData getFromUser()
  {
    return fromUser;
  }

  public UserAddressData getReplyToUser()
  {
    return replyToUser;
  }
  
  
  /**
   * Returns null, not an empty enumeration, when neither a user nor any device sender is set. With
   * no user it enumerates the live table values. Otherwise it copies into a Vector with fromUser
   * first and the devices after it, in Hashtable order, which is unspecified.
   */
  public Enumeration getFrom()
  {
    if((from.size() == 0) && (fromUser == null)) return null;
    
    if(fromUser == null)
       return from.elements();
    Vector val = new Vector();
    val.add(fromUser);
    
    if(from.size() > 0)
    {
      Enumeration e = from.elements();
      while(e.hasMoreElements())
        val.add(e.nextElement());
    }
    return val.elements();
  }
  
  public void setReplyTo(String transport,DeviceAddressData replyToAddress)
  {
    replyTo.put(transport,replyToAddress);
  }
  
  
  public DeviceAddressData getReplyTo(String transport)
  {
    return (DeviceAddressData)replyTo.get(transport);
  }
  
  
  /**
   * Mirrors setFrom(AddressData): a user address replaces replyToUser, and a device address is
   * stored under its non-empty primary transport type.
   */
  public void setReplyTo(AddressData replyToAddress)
  {
    if(replyToAddress instanceof UserAddressData)
      replyToUser = (UserAddressData)replyToAddress;
    else if(replyToAddress instanceof DeviceAddressData)
    {
      String transport = replyToAddress.getPrimaryTransportType();
      if(transport != null && transport.length()>0)
        setReplyTo(transport,(DeviceAddressData)replyToAddress);
    }
  }
  
  
  /**
   * Same rules as getFrom(): null when nothing is set, otherwise the user first, then the device
   * addresses.
   */
  public Enumeration getReplyTo()
  {
    if((replyTo.size() == 0) && (replyToUser == null)) return null;
    
    if(replyToUser == null)
       return replyTo.elements();
    Vector val = new Vector();
    val.add(replyToUser);
    
    if(replyTo.size() > 0)
    {
      Enumeration e = replyTo.elements();
      while(e.hasMoreElements())
        val.add(e.nextElement());
    }
    return val.elements();
  }
  
  
  public void setMessage(Message msg)
  {
    // These checks only run when validation was turned on beforehand. A message is accepted if
    // either subject or content is non-null; with validation off, a null message is stored as
    // well.
    if(validation)
    {
      if(msg == null)
        throw new IllegalArgumentException("Message is null");
      if(msg.getSubject() == null && msg.getContent() == null)
        throw new IllegalArgumentException("Both subject and content of Message are null.");
    }
    message = msg;
  }
  
  
  public Message getMessage()
  {
    return message;
  }
  
  
  public void setMessageInfo(MessageInfo msgI)
  {
    msgInfo = msgI;
  }
  
  
  public MessageInfo getMessageInfo()
  {
    return msgInfo;
  }
  
  
  public void removeRecipients(String transportType)
  {
    recipients.remove(transportType);
  }

  /**
   * Removes the first element of that transport's Vector that equals the recipient and returns
   * whether one was found. It returns false for null arguments or for an unknown or empty
   * transport.
   */
  public boolean removeRecipient(String transportType, DeviceAddressData recipient)
  {
    if (transportType == null || recipient == null)
      return false;
    Vector v = (Vector)recipients.get(transportType);
    if(v == null || v.size() == 0) 
        return false;
    return v.remove(recipient);
  }
  
  public void addRecipient(String transportType, DeviceAddressData recipient)
  {
    if(transportType == null || recipient == null)
        return;
    else
    {
        // The array's static type is DeviceAddressData[], so the call resolves directly to the
        // transport-specific addRecipients overload that takes DeviceAddressData[].
        DeviceAddressData[] recipients = new DeviceAddressData[1];
        recipients[0] = recipient;
        addRecipients(transportType, recipients);
    }    
  }
  
  public void addRecipients(String transportType, AddressData[] recipients) 
  {
    if(transportType == null || recipients == null)
        return;
    else
    {
      if (recipients.length == 0) return;
      else if (recipients instanceof DeviceAddressData[])
      {
        addRecipients(transportType,(DeviceAddressData[])recipients);
        
      }
      else
      {
        // Copies element by element so that an AddressData[] holding only device addresses can
        // still be added. If any element is not a DeviceAddressData, the cast fails and the method
        // returns having added nothing for this call.
        DeviceAddressData[] dad = new DeviceAddressData[recipients.length];
        for (int i=0;i<recipients.length;i++)
        {
          try
          {
            dad[i] = (DeviceAddressData)recipients[i];
          } catch (Exception e){return;}
        }
        addRecipients(transportType, dad);
      }
    }
  }
  
  /**
   * Appends to the transport's existing Vector, or starts a new one, and does not skip duplicates.
   * The passed address objects themselves are changed: the primary transport is forced to the key
   * and the failover types are cleared. Example: adding an address whose primary type is "email"
   * under "sms" stores it with primary type "sms".
   */
  public void addRecipients(String transportType, DeviceAddressData[] recipients)
  {
    if(transportType == null || recipients == null)
        return;
    if (recipients.length == 0) return;
    else
    {
      Vector v = (Vector) this.recipients.get(transportType);
      if(v == null) v = new Vector();
      for (int i = 0; i < recipients.length; i++) 
      {
        if(!transportType.equals(recipients[i].getPrimaryTransportType()))
          recipients[i].setPrimaryTransportType(transportType);
        recipients[i].setFailoverTransportTypes(null);
        v.addElement(recipients[i]);
      }
      // The put is needed when v was just created; for an existing Vector it stores the same
      // reference again.
      this.recipients.put(transportType, v);
    }
  }

  /**
   * Returns the live Vector, so changes made by the caller alter this packet. It returns null for
   * a transport with no list.
   */
  public Vector getRecipients(String transportType)
  {
    Vector v = (Vector)recipients.get(transportType);
    if(v == null)
      return null;
    else
      return v;    
  }






  /**
   * Flattens every per-transport list into a new Vector. Transports come in Hashtable order, and
   * each list keeps its own order. The flat vAddress list is not included.
   */
  public Vector getAllRecipients()
  {
    Vector all = new Vector();
    
    Enumeration e = recipients.elements();
    while(e.hasMoreElements()){
      Vector v = (Vector)e.nextElement();
      if(v != null)
      {
        for(int i=0; i<v.size();i++) 
          all.addElement(v.elementAt(i));
      }    
    } 
    return all;
  }


  /**
   * Hashtable rejects nulls, so both the transport type and the array must be non-null.
   */
  public void setFailover(String transportType,String[] failovers)
  {
    failover.put(transportType,failovers);
  }
  
  
  public String[] getFailover(String transportType)
  {
    return (String[])failover.get(transportType);
  }
  
  
  /**
   * Lists only the transports that have a per-transport recipient list; addresses in vAddress add
   * no keys here.
   */
  public  Enumeration getTransports()
  {
    return recipients.keys();
  }
  

  /**
   * Removes the first element of vAddress equal to the recipient. It returns true for any non-null
   * argument, whether or not a match was found.
   */
  public boolean removeRecipient(AddressData recipient)
  {
    if(recipient == null) return false;
    
    vAddress.removeElement(recipient);
    return true;
  }


  public void addRecipient(AddressData recipient)
  {
    if(recipient == null) return;
    else
    {
      // Wrapping into an AddressData[] sends the single recipient through
      // addRecipients(AddressData[]), so it gets the same optional validation as a batch.
      AddressData[] recipients = new AddressData[1];
      recipients[0] = recipient;
      addRecipients(recipients);
    }
  }

  
  /**
   * Builds the text appended to validation error messages. It lists address, primary type, each
   * failover type followed by " ," when any exist, associated key and names.
   */
  private String dumpAddress(AddressData ad) {
    if (ad == null) return " null";
    String ret = " Address=" + ad.getAddress() + " Primary delivery type=" + ad.getPrimaryTransportType();
    if (ad.getFailoverTransportTypes() != null) {
        ret += " Failover Delivery Types= ";
        for(int i = 0; i < ad.getFailoverTransportTypes().length; i++) {
            ret += (ad.getFailoverTransportTypes()[i]) + " ,";
        }
    }
    ret += "   Associated key=" + ad.getAssociatedKey();
    ret += "   First Name=" + ad.getFirstName();
    ret += "   Last Name=" + ad.getLastName();

    return ret;

  }

  
  /**
   * Checks run in a fixed order and the first failure throws IllegalArgumentException with the
   * index i and a dump of the address. Emptiness is tested after trim, but length limits use the
   * untrimmed String.length(). Example: an address of three spaces fails the empty check, not the
   * length check. The failover address is checked recursively with the same index and a prefix, so
   * a message names which link in the chain failed.
   */
  private void validateRecipient(AddressData recipient, int i, boolean isFailoverAddress) {
    
    String sFailoverAddressPrefix = "";
    
    if (isFailoverAddress) {
        sFailoverAddressPrefix = "A failover address of ";
    }
    
    //recipients[i] validation.
    if (recipient == null) {
        throw new IllegalArgumentException(
                    sFailoverAddressPrefix
                    + "recipients["
                    + i 
                    + "] == null: "
                    + dumpAddress(recipient));
    }
    
    if (recipient.getAddress() == null || recipient.getAddress().trim().length() == 0) {
        throw new IllegalArgumentException(
                    sFailoverAddressPrefix
                    + "recipients["
                    + i 
                    + "]'s address string == null or zero length: "
                    + dumpAddress(recipient));        
    }

    if (recipient.getAddress().length() > AddressData.MAX_ADDRESS_LENGTH) {
        throw new IllegalArgumentException(
                    sFailoverAddressPrefix
                    + "recipients["
                    + i 
                    + "]'s address string length exceeds " 
                    + AddressData.MAX_ADDRESS_LENGTH
                    + " bytes: " 
                    + dumpAddress(recipient));
    }

    if (recipient.getAssociatedKey() != null && recipient.getAssociatedKey().length() > AddressData.MAX_ASSOCIATED_KEY_LENGTH) {
        throw new IllegalArgumentException(
                    sFailoverAddressPrefix
                    + "recipients["
                    + i 
                    + "]'s associated key length exceeds " 
                    + AddressData.MAX_ASSOCIATED_KEY_LENGTH
                    + " bytes: " 
                    + dumpAddress(recipient));
    }

    if (recipient.getFirstName() != null && recipient.getFirstName().length() > AddressData.MAX_NAME_LENGTH) {
        throw new IllegalArgumentException(
                    sFailoverAddressPrefix
                    + "recipients["
                    + i 
                    + "]'s first name length exceeds " 
                    + AddressData.MAX_NAME_LENGTH
                    + " bytes: " 
                    + dumpAddress(recipient));
    }

    if (recipient.getLastName() != null && recipient.getLastName().length() > AddressData.MAX_NAME_LENGTH) {
        throw new IllegalArgumentException(
                    sFailoverAddressPrefix
                    + "recipients["
                    + i 
                    + "]'s last name length exceeds " 
                    + AddressData.MAX_NAME_LENGTH
                    + " bytes: " 
                    + dumpAddress(recipient));
    }

    DeliveryChannel primaryChannel = recipient.getPrimaryDeliveryChannel();
    if (primaryChannel == null) {
        throw new IllegalArgumentException(
                    sFailoverAddressPrefix
                    + "recipients["
                    + i 
                    + "]'s primary delivery channel == null: "
        + dumpAddress(recipient));
    }
    
    if (primaryChannel.getTransportType() == null || primaryChannel.getTransportType().trim().length() == 0) {
        throw new IllegalArgumentException(
                    sFailoverAddressPrefix
                    + "recipients["
                    + i 
                    + "]'s delivery type of primary delivery channel  == null or zero length: "
        + dumpAddress(recipient));
    }

    if (primaryChannel.getTransportType().length() > AddressData.MAX_TRANSPORT_TYPE_LENGTH) {
        throw new IllegalArgumentException(
                    sFailoverAddressPrefix
                    + "recipients["
                    + i 
                    + "]'s delivery type of primary delivery channel"
                    + "'s length exceeds "
                    + AddressData.MAX_TRANSPORT_TYPE_LENGTH
                    + " bytes: "
        + dumpAddress(recipient));
    }

    // Each failover channel must be non-null and have a non-blank transport type within the length
    // limit. A null array of channels is accepted.
    if (recipient.getFailoverDeliveryChannels() != null) {
        DeliveryChannel[] failoverChannels = recipient.getFailoverDeliveryChannels();
        for (int j = 0; j < failoverChannels.length; j++) {
            
            //check for not null.
            if (failoverChannels[j] == null) {
                throw new IllegalArgumentException(
                    sFailoverAddressPrefix
                    + "recipients["
                    + i 
                    + "]'s failover delivery channel[" 
                    + j 
                    + "]  == null: "
                    + dumpAddress(recipient));
            }
            
            //check for not null or zero length.
            if (failoverChannels[j].getTransportType() == null || failoverChannels[j].getTransportType().trim().length() == 0) {
                throw new IllegalArgumentException(
                    sFailoverAddressPrefix
                    + "recipients["
                    + i 
                    + "] delivery type of failover delivery channel[" 
                    + j 
                    + "] == null or zero length: "
                    + dumpAddress(recipient));
            }
            
            //check max length.
            if (failoverChannels[j].getTransportType().length() > AddressData.MAX_TRANSPORT_TYPE_LENGTH) {
                throw new IllegalArgumentException(
                    sFailoverAddressPrefix
                    + "recipients["
                    + i 
                    + "] delivery type of failover delivery channel[" 
                    + j 
                    + "]'s length exceeds " 
                    + AddressData.MAX_TRANSPORT_TYPE_LENGTH
                    + "bytes: " 
                    + dumpAddress(recipient));
            }
        }
    }
    
    AddressData failoverAddress = recipient.getFailoverAddress();
    if (failoverAddress != null) {
        validateRecipient(failoverAddress, i, true);
    }
  
  }

  /**
   * With validation on, every element is checked before any is added. A failure at any index
   * therefore leaves vAddress unchanged. With validation off, elements are appended as given,
   * nulls included.
   */
  public void addRecipients(AddressData[] recipients)
  {
    if(recipients == null) return;
    if(validation)
    {
      for (int i = 0; i < recipients.length; i++) 
        validateRecipient(recipients[i], i, false);
      
    }
    
    for(int i=0;i<recipients.length;i++)
      vAddress.addElement(recipients[i]);
  }
  
  
  /**
   * Returns the live flat list, not a copy.
   */
  public Vector getRecipients()
  {
    return vAddress;
  }
  
  
  public void setMetaInfo(String name, String value)
  {
    // Null names or values are dropped without notice, since Hashtable cannot store them.
    if(name == null || value == null) return;
    metaInfo.put(name,value);
  }
  
  
  public String getMetaInfo(String name)
  {
    if(name == null) return null;
    
    return (String)metaInfo.get(name);
  }
  
  
  public void removeMetaInfo(String name)
  {
    if(name == null) return;
    
    metaInfo.remove(name);
  }
  
  
  public Enumeration getMetaInfoNames()
  {
    return metaInfo.keys();
  }
  
  
  
}
