package oracle.panama;

import java.text.MessageFormat;

import oracle.panama.util.LocalResources;
import oracle.panama.util.ResourceLoader;

/**
 * Checked exception of the mobile runtime. The key form takes its message from the message
 * catalog (bundle oracle.panama.PanamaMessages), formatted with the given arguments.
 */
public class PanamaException extends Exception
{
    private static final String MESSAGE_CATALOG = "oracle.panama.PanamaMessages";

    public PanamaException(String message)
    {
        super(message);
    }

    public PanamaException(Throwable cause)
    {
        super(cause);
    }

    /**
     * @param cause the exception that caused this one
     * @param msgKey the key of the message in the message catalog
     * @param args the arguments of the message
     */
    public PanamaException(Throwable cause, String msgKey, Object[] args)
    {
        super(getCatalogMessage(msgKey, args), cause);
    }

    private static String getCatalogMessage(String msgKey, Object[] args)
    {
        LocalResources catalog = ResourceLoader.getInstance().getLocalResources(MESSAGE_CATALOG);
        String pattern = catalog.getString(msgKey, msgKey);
        return (args == null || args.length == 0) ? pattern : MessageFormat.format(pattern, args);
    }
}
