package oracle.panama.messaging.xms;

/**
 * Reports a failure of an XMS sender: a bad recipient or delivery type, a document or URL that
 * cannot be read, or an error of the push client underneath (its cause).
 */
public class XMSException extends Exception
{
	public XMSException(String message)
	{
		super(message);
	}

	public XMSException(Throwable cause)
	{
		super(cause);
	}

	public XMSException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
