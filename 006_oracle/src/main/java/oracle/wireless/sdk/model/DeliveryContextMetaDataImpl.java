package oracle.wireless.sdk.model;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The delivery context attributes known to the runtime, read once from the classpath resource
 * DeliveryContextMetaData.xml next to this class: &lt;Attribute name type&gt;, with an optional
 * &lt;Dynamic&gt; child naming the HTTP header providers of attributes set per request.
 */
public class DeliveryContextMetaDataImpl
{
  private static DeliveryContextMetaDataImpl instance;

  private final HashMap attributes = new HashMap();

  private DeliveryContextMetaDataImpl() throws Exception
  {
    InputStream in = DeliveryContextMetaDataImpl.class.getResourceAsStream("DeliveryContextMetaData.xml");
    try
    {
      DOMParser parser = new DOMParser();
      parser.parse(in);
      NodeList nl = parser.getDocument().getDocumentElement().getElementsByTagName("Attribute");
      for (int i = 0; i < nl.getLength(); i++)
      {
        Element attr = (Element) nl.item(i);
        NodeList dyn = attr.getElementsByTagName("Dynamic");
        Element dynamic = dyn.getLength() > 0 ? (Element) dyn.item(0) : null;
        String name = attr.getAttribute("name");
        attributes.put(name, new DeliveryContextAttributeMetaData(name, attr.getAttribute("type"), dynamic));
      }
    }
    finally
    {
      in.close();
    }
  }

  public static synchronized DeliveryContextMetaDataImpl getInstance()
  {
    if (instance == null)
    {
      try
      {
        instance = new DeliveryContextMetaDataImpl();
      }
      catch (Exception ex)
      {
        throw new IllegalStateException("Cannot read the delivery context metadata: " + ex);
      }
    }
    return instance;
  }

  public DeliveryContextAttributeMetaData lookupAttributeMetaData(String name)
  {
    return (DeliveryContextAttributeMetaData) attributes.get(name);
  }

  /** The metadata of the attributes provisioned per request. */
  Iterator getDynamicAttributes()
  {
    java.util.ArrayList list = new java.util.ArrayList();
    for (Iterator it = attributes.values().iterator(); it.hasNext();)
    {
      DeliveryContextAttributeMetaData md = (DeliveryContextAttributeMetaData) it.next();
      if (md.getDynamicElement() != null)
      {
        list.add(md);
      }
    }
    return list.iterator();
  }
}
