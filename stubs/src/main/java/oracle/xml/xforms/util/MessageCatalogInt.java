// Stand-in for the vendor's XForms type oracle.xml.xforms.util.MessageCatalogInt: a catalog of
// error messages by key.
package oracle.xml.xforms.util;

public interface MessageCatalogInt
{
  /** The message of the key with its arguments. */
  default String getMessage(String key, Object[] args)
  {
    return args == null ? key : key + " " + java.util.Arrays.toString(args);
  }
}
