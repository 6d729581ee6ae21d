/*
 * Static entry points that construct a new sender on each call, either a simple sender or a full
 * sender that adds packet, work-order and listener operations.
 */
package oracle.panama.messaging.xms;

public class XMSFactory
{
	protected XMSFactory()
	{

	}

	public static XMSSimpleSender createXMSSimpleSender(String soapURI, String username, String password) throws XMSException
	{
		return new XMSSimpleSenderImpl(soapURI, username, password);
	}

	public static XMSSender createXMSSender(String soapURI, String username, String password) throws XMSException
	{
		return new XMSSenderImpl(soapURI, username, password);
	}
}
