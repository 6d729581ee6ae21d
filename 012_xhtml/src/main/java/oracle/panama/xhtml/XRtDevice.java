package oracle.panama.xhtml;

/** An interface that provides a constrained overload of the basic device characteristics while
 * still maintaining access to all of the device characteristics even if it is not overloaded.
 * You can overload a value given a name or get the value even though it has not been overloaded
 * by you.
 */
public interface XRtDevice extends XDevice
{
   /** Add the value of a delivery context attribute (DC parameter) that expresses the given multiple value. The
    * name may already exist, in which case it is overwritten. The value is always the same as the given value.
    * @param name the attribute name (e.g., "HTTPAccept" or "c@directive")
    * @param value a list of string values
    * @return the new XDeliveryContextAttribute
    */
   public XDeliveryContextAttribute addXDeliveryContextAttribute(String name, String [] value);
   
   /** As in #addXDeliveryContextAttribute(java.lang.String, java.lang.String[])  but the value is a simple string.
    */
   public XDeliveryContextAttribute addXDeliveryContextAttribute(String name, String value);
   
   /** As in #addXDeliveryContextAttribute(java.lang.String, java.lang.String[])  but the value is an integer.
    */
   public XDeliveryContextAttribute addXDeliveryContextAttribute(String name, int value);

   /** As in #addXDeliveryContextAttribute(java.lang.String, java.lang.String[])  but the value is a boolean.
    */
   public XDeliveryContextAttribute addXDeliveryContextAttribute(String name, boolean value);

   /**
    * Redeclared from XDevice. It returns the value given to addXDeliveryContextAttribute when one
    * was added, and otherwise the underlying device's value.
    */
   public XDeliveryContextAttribute getXDeliveryContextAttribute(String name);
}
