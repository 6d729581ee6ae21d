package oracle.panama.messaging.common.ems;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Vector;

/**
 * This class defines a structure which represents an extended message
 * service (EMS) message in SMS (Short Message System). Each message can
 * have multiple EMSService elements in addition to its text.
 *
 * This class defines some of basic operations interested to ME (Mobile Equipments)
 * like message content or other services available in SMS structure.
 */
public class EMSMessage implements Serializable
{
  /**
   * MIME type string for EMS content.
   */
  public static final String MIME="application/ems";

  /**
   * Allocates a new instance of EMSMessage. There is no parameter passing
   * to this constructor ater instantiattion of the class, you may set the
   * data by passing new values to setText(String s) or addService(EMSService obj) 
   *
   * Set data before sending this message, otherwise the message may have no content.
   */
  public EMSMessage() 
  {
    // Start with an empty list so getServices and addService work before any service is added;
    // mText stays null until setText is called.
    mServices=new Vector();
  }

  /**
   * Returns the string text.
   *
   * @return    the string text of this <code>EMSMessage</code> .
   */
  public String getText()
  {
      return mText;
  }

  /**
   * Returns the EMS services included in this ems message.
   *
   * This method returns a sorted array of EMSService
   *  
   * @return    the set of EMSService objects in this <code>EMSMessage</code>.
   */
  public EMSService[] getServices()
  {
    // Sorts a copy, so the stored Vector keeps insertion order. Arrays.sort needs the services to
    // be mutually Comparable, or it throws ClassCastException.
    int inSize = mServices.size();
    EMSService[] inServ = new EMSService[inSize];
    mServices.toArray(inServ);
    Arrays.sort(inServ);
    return inServ;
  }

  /**
   * Sets the text for this message.
   *
   * @param     New text. 
   *
   * @return    Nothing.
   */
  public void setText(String text)
  {
    mText = text;
  }

  /**
   * Append a service to this <code>EMSMessage</code> data.
   * This method adds new EMS service to the current data. This 
   * method can not be used to overwrite an existing object.
   *
   * @param     A new service object, data for this <code>EMSMessage</code> .
   *
   * @return    Nothing.
   */
  public void addService(EMSService obj)
  {
    // Uses equals, so a service equal to one already held is ignored rather than replacing it.
    if( ! mServices.contains(obj)) mServices.add(obj);
  }

  /**
   * Remove the EMS <code>service</code> objects from <code>EMSMessage</code> data.
   *
   * This method remove EMS <code>service</code> object from EMS data.
   * 
   * @param     An EMS <code>serive</code> to be remove from the <code>EMSMessage</code> data.
   *
   * @return    Nothing.
   */
  public void removeService(EMSService obj)
  {
    // Removes only the first element equal to obj; nothing changes if none matches.
    mServices.remove(obj);
  }

  /**
   * Remove all the EMS <code>service</code> objects from <code>EMSMessage</code> data.
   *
   * This method remove all the services from EMS data.
   *
   * @return    Nothing.
   */
  public void removeAllServices()
  {
    mServices.clear();
  }

  /**
   * Like equals, the hash depends only on the service list; mText is never compared.
   */
  public int hashCode()
  {
    
    return (mServices == null  ?  57  :  mServices.hashCode());
  }

  public boolean equals(Object other)
  {
    if( other  ==  this )
      return true;
    if( other  ==  null )
      return false;
    if( getClass()  !=  other.getClass())
      return false;
    else
    {
      EMSMessage data  =  (EMSMessage)other;
      boolean result  ;
      // Vectors are equal only with equal services in the same order, so insertion order matters
      // here even though getServices sorts.
      result = ( mServices == data.mServices || mServices != null &&   
      mServices.equals(  data.mServices ));
    return result;
    }
  } // end of equals method
  
  String mText;
  Vector mServices;
} // end of EMSMessage class
