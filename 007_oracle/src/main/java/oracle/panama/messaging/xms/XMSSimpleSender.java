/*
 * String-level sending API: register delivery types with return addresses, send text, documents or
 * URL content to recipient strings, look up status by string ID, set a proxy, and list transports.
 */
package oracle.panama.messaging.xms;

import java.net.URL;

import org.w3c.dom.Document;

public interface XMSSimpleSender
{
    /**
     * Returned by getVersion in XMSSenderBase.
     */
    static final String VERSION_NUMBER = "10.1.2.0";
    
    void addDeliveryType(String deliveryType, String returnAddress);
	String[] getStatus(String[] statusIDs) throws XMSException;
	String[] sendMsg(String[] recipients, String subject, String message) throws XMSException;
	String[] sendMsg(String[] recipient, String subject, String msg, String XMLRuleset) throws XMSException;
	String[] sendMsg(String[] recipient, String subject, URL messageURL) throws XMSException;
	String[] sendMsg(String[] recipients, String subject, Document doc) throws XMSException;
	void setProxy(String host, int port);
	void setProxy(String host, int port, String userID, String password);
	String getVersion();
	String[] getSupportedTransports() throws XMSException;
	String getStatus(String newID) throws XMSException;
}
