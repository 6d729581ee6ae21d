/*
 * Holds one delivery context attribute in memory: an ordered list of string values plus the
 * metadata that names and types it, as created by SdkRtDeviceImpl for each override. It has no
 * stored identity, so version, id and XML output throw UnsupportedOperationException. The typed
 * reads look only at the first value. The type checks read the metadata's value type and return
 * false for enum types.
 */
package oracle.wireless.sdk.model;

import java.io.StringReader;
import java.util.List;
import java.util.Vector;

import oracle.panama.model.DeliveryContextAttribute;
import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TransientDeliveryContextAttributeImpl implements DeliveryContextAttribute
{
  private DeliveryContextAttributeMetaData metaData = null;
  private Element elem = null;
  /**
   * Keeps insertion order and allows duplicates and nulls; isOrdered reports true for this reason.
   */
  private List values = new Vector();

  public TransientDeliveryContextAttributeImpl(DeliveryContextAttributeMetaData metaData)
  {
    if(metaData == null)
      throw new NullPointerException("metaData parameter can not be null!");
    
    this.metaData = metaData;
  }

  public DeliveryContextAttributeMetaData getMetaData()
  {
    return metaData;
  }

  public String getVersion()
  {
    throw new UnsupportedOperationException("This method should never be invoked!");
  }

  public void setDeliveryContextAttributeMetaData(DeliveryContextAttributeMetaData metadata)
  {
    if(metadata == null)
      throw new NullPointerException("metaData parameter can not be null!");

    metaData = metadata;
  }

  public void setVersion(String version)
  {
    throw new UnsupportedOperationException("This method should never be invoked!");
  }

  public org.w3c.dom.Element toXML(org.w3c.dom.Document document)
  {
    throw new UnsupportedOperationException("This method should never be invoked!");
  }

  public void addValue(String value)
  {
    values.add(value);
  }

  /**
   * True if Boolean.valueOf accepts the first value, which means "true" in any case with no
   * trimming, or if its trimmed form is "1". So " 1 " is true, " true" and "yes" are false, and an
   * empty list is false.
   */
  public boolean getBoolean()
  {
    if(values.size() > 0)
    {
      String valueStr = (String)values.get(0);
      return (Boolean.valueOf(valueStr) || (valueStr != null && "1".equals(valueStr.trim())));
    }
    else
    {
        return false;
    }
  }

  /**
   * Parses the first value as an XML document, keeping whitespace, and returns its root element.
   * An empty string or bad XML makes the parser throw; that exception is swallowed and null is
   * returned. The reader is closed in every case.
   */
  public org.w3c.dom.Element getXMLElement()
  {
    String xml = getString();

      StringReader reader = null;
      if ( null != xml )
      {
          try {
              reader = new StringReader(xml);
              DOMParser parser = new DOMParser();
              parser.setPreserveWhitespace(true);
              parser.parse(reader);
              return parser.getDocument().getDocumentElement();
          } catch(Exception e) {
              //doNothing
          } finally {
              if (null != reader) {
                   reader.close();
              }
          }
      }
    return null;
  }

  public Long getId()
  {
    throw new UnsupportedOperationException("This method should never be invoked!");
  }

  public String[] getListOfString()
  {
    return (String[])values.toArray(new String[0]);
  }

  public String getName()
  {
      return getMetaData().getName();
  }

  public String getString()
  {
      // An empty list gives "" rather than null.
      return (values.size() > 0) ? (String)values.get(0) : "";
  }

  public boolean isBoolean()
  {
    if(getMetaData().getValueType().isEnumType())
      return false;
    
    // The type name is matched case-insensitively, so "Boolean" also counts. The same pattern
    // applies to "string[]" and "string".
    return "boolean".equalsIgnoreCase(getMetaData().getValueType().getType());
  }

  public boolean isListOfString()
  {
    if(getMetaData().getValueType().isEnumType())
      return false;
    
    return "string[]".equalsIgnoreCase(getMetaData().getValueType().getType());
  }

  public boolean isOrdered()
  {
    return true;
  }

  public void removeValue(String value)
  {
    // List.remove(Object) drops only the first equal value, so duplicates after it remain.
    values.remove(value);
  }

  public void setValues(String[] values)
  {
      // The list is cleared before the loop, so a null array throws NullPointerException and
      // leaves the list empty.
      this.values.clear();
    for(int i = 0; i < values.length; i++)
    {
      String value = values[i];
      this.values.add(value);
    }
  }

  public boolean isString()
  {
    if(getMetaData().getValueType().isEnumType())
      return false;

    return "string".equalsIgnoreCase(getMetaData().getValueType().getType());
  }

  /**
   * Name and list are joined with no separator, e.g. a tab followed by foo[a, b].
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();

    if(metaData != null)
      sb.append("\t").append(metaData.getName());

    sb.append(values.toString());
    return sb.toString();
  }
  
  
}
