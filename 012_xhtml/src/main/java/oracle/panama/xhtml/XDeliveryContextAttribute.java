package oracle.panama.xhtml;

import org.w3c.dom.Element;

/** A device attribute (delivery context parameter). This is the value of the attribute. That is,
 * its value is not necessarily the same as the value of the device characteristics obtained from
 * the system default DC repository implementation.
 */
public interface XDeliveryContextAttribute {
   /**
    * 
    * @return Returns true is the attribute value type is string.
    */
   public boolean isString();
   /** 
    * 
    * @return Returns true is the attribute value type is boolean.
    */
   public boolean isBoolean();
   /** 
    * @return Returns true is the attribute value type is list of strings.
    */
   public boolean isListOfString();
   /** 
    * @return Returns the value of the attribute as a string.
    */
   public String getString();
   /** 
    * @return Returns the value of the attribute as a boolean.
    */
   public boolean getBoolean();
   /** 
    * @return Returns the value of the attribute as a list of string.
    */
   public String[] getListOfString();
   /** 
    * @return Returns the particular way the attribute was expressed as an DOM subtree that was sent in
    * the request. May return null when it is not needed.
    */
   public Element getXMLElement();
   /**
    * @return Returns the name of the attribute (e.g, "HTTPAccept" or "c@directive").
    */
   public String getName();
}
