package oracle.panama.util;

import oracle.xml.xforms.util.MessageCatalogInt;

/**
 * Message catalogs of the runtime. errorCatalog formats XForms error messages from the
 * PanamaMessages bundle; a key missing there is shown with its arguments.
 */
public class MessageCatalog implements MessageCatalogInt
{
  public static final MessageCatalog errorCatalog = new MessageCatalog("oracle.panama.PanamaMessages");

  private final String baseName;

  private MessageCatalog(String baseName)
  {
    this.baseName = baseName;
  }

  public String getMessage(String key, Object[] args)
  {
    LocalResources catalog = ResourceLoader.getInstance().getLocalResources(baseName);
    String pattern = catalog.getString(key, null);
    if (pattern == null)
    {
      return MessageCatalogInt.super.getMessage(key, args);
    }
    return (args == null || args.length == 0) ? pattern : java.text.MessageFormat.format(pattern, args);
  }
}
