/*
 * Keeps the delivery types a sender was given and the return address for each, and routes URL and
 * document sending into the abstract string-based sendMsg methods. Content named by a URL is first
 * fetched over HTTP GET, and a DOM document is first serialized to a string. Subclasses read the
 * registered types through getDeliveryTypeIterator and getReturnAddress.
 */
package oracle.panama.messaging.xms;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import oracle.panama.http.HttpClient;
import oracle.panama.http.HttpClientFactory;
import oracle.panama.http.RequestMethod;
import oracle.panama.messaging.push.AddressData;
import oracle.panama.model.DeliveryType;

import org.w3c.dom.Document;

public abstract class XMSSenderBase 
{
	static class UnsupportedDeliveryType extends XMSException
	{
		UnsupportedDeliveryType(DeliveryType deliveryType)
		{
			super("DeliveryType " + deliveryType + " not supported by current sender");
		}

		UnsupportedDeliveryType(String deliveryType)
		{
			super("DeliveryType " + deliveryType + " not supported by current sender");
		}
	}

	public void addDeliveryType(String deliveryType, String returnAddress)
	{
		addDeliveryType(DeliveryType.getDeliveryType(deliveryType), returnAddress);
	}

	public void addDeliveryType(DeliveryType deliveryType, String returnAddress)
	{
		// A type is registered once, and later calls with another return address are ignored, so
		// the first address stays.
		if(!mDeliveryTypes.contains(deliveryType))
		{
			try
			{
				// The address is stored before the type is recorded, so if building it throws, the
				// error is printed and neither collection changes.
				mSenders.put(deliveryType, AddressDataFactory.getInstance().buildDeviceAddressData(returnAddress, deliveryType));
				mDeliveryTypes.add(deliveryType);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	Iterator getDeliveryTypeIterator()
	{
		return mDeliveryTypes.iterator();
	}

	public String[] sendMsg(String[] recipients, String subject, URL messageURL) throws XMSException
	{
		try
		{
			// Errors other than XMSException are printed and wrapped in one, so callers see a
			// single exception type.
			String content = retrieveRemoteContent(messageURL);
			return sendMsg(recipients, subject, content, messageURL);
		}
		catch(XMSException ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw new XMSException(ex);
		}
	}

	public abstract String[] sendMsg(String[] recipient, String subject, String msg, URL messageURL) throws XMSException;

	/**
	* Retrieve current version.
	*/
	public String getVersion()
	{
		return XMSSimpleSender.VERSION_NUMBER;
	}

	public AddressData getReturnAddress(DeliveryType deliveryType)
	{
		return (AddressData)mSenders.get(deliveryType);
	}

	protected String retrieveRemoteContent(URL remoteURL) throws Exception, IOException, XMSException
	{
		HttpClient client;
		client = HttpClientFactory.getInstance().createHttpClient(remoteURL.toExternalForm(), RequestMethod.GET);
		// Sends a fixed User-Agent header and returns the response body as text.
		client.addRequestHeader("User-Agent", "PTG/2.0 (Oracle9iAS Wireless 2.0)");
		client.connect();
		client.getResponseHeader("Content-Type");
		return client.getTextData();
	}

	protected String getDocumentAsString(Document doc) throws XMSException
	{
		return XMSUtil.getInstance().getDocumentAsString(doc);
	}

	public final String[] sendMsg(String[] recipients, String subject, Document doc) throws XMSException
	{
		return sendMsg(recipients, subject, getDocumentAsString(doc));
	}

	public abstract String[] sendMsg(String[] recipients, String subject, String message) throws XMSException;

	/**
	 * Maps a delivery type to its return address, as built by AddressDataFactory.
	 */
	private Map mSenders = new HashMap();
	private Set mDeliveryTypes = new HashSet();
}
