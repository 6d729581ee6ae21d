package oracle.wireless.me.util;

import java.util.Hashtable;

/**
 * Replaces known XML-RPC element names with their index in tagArray and back. Names that are not
 * in the table pass through unchanged.
 */
public class XmlCompressor
{
  private static final Object xmlLock = new Object();
  private static volatile XmlCompressor instance = null;
    
  /**
   * Each name's position is its numeric code, so encoder and decoder must share this exact order.
   */
  private String[] tagArray =
  { "methodCall", // 0x00
    "methodName", // 0x01
    "params", // 0x02
    "param", // 0x03
    "value", // 0x04
    "i4", // 0x05
    "int", // 0x06
    "boolean", // 0x07
    "string", // 0x08
    "double", // 0x09
    "dateTime.iso8601", // 0x0A
    "base64", // 0x0B
    "struct", // 0x0C
    "member", // 0x0D
    "name", // 0x0E
    "array", // 0x0F
    "data", // 0x10
    "methodResponse", // 0x11
    "fault", // 0x12
    "faultCode", // 0x13
    "faultString", // 0x14
  };

  // maps xml tags to index in tagarray
  private Hashtable tagLookup = new Hashtable();

  private XmlCompressor()
  {
    for (int i=0; i<tagArray.length; i++)
    {
      tagLookup.put(tagArray[i], new Integer(i));
    }
  }
  
  /**
  * Encode known XML tags as numeric codes
  * @param xmlString String of unencoded XML
  * @return String of compressed XML
  */
  public String encodeXml(String xmlString)
  {
      StringBuffer result = new StringBuffer();
      int index = 0;
      
      // find next xml tag
      int[] indexArr = {-1,-1};
      // Copies text up to and including '<' (or "</"), then swaps the name for its code. Example:
      // "<value>x</value>" becomes "<4>x</4>". The '>' is copied on the next pass.
      for (indexArr = nextTag(xmlString, index); indexArr[0] != -1;
           indexArr = nextTag(xmlString, index))
      {
        // copy skipped data
        result.append(xmlString.substring(index, indexArr[0]+1));
        String tag = xmlString.substring(indexArr[0]+1, indexArr[1]);
        String code = getTagCode(tag);
        result.append(code);
        index = indexArr[1];
    }
    
    result.append(xmlString.substring(index));
    return result.toString();
  }
  
  /**
  * Decode numeric tag codes back to XML tags
  * @param xmlString String of compressed XML
  * @return String of XML
  */
  public String decodeXml(String xmlString)
  {
    StringBuffer result = new StringBuffer();
    int index = 0;
    
    // find next xml tag
    int[] indexArr = {-1,-1};
    for (indexArr = nextTag(xmlString, index); indexArr[0] != -1;
         indexArr = nextTag(xmlString, index))
    {
      // copy skipped data
      result.append(xmlString.substring(index, indexArr[0]+1));
      String code = xmlString.substring(indexArr[0]+1, indexArr[1]);
      String tag = getTagFromCode(code);
      result.append(tag);
      index = indexArr[1];
    }

    result.append(xmlString.substring(index));
    return result.toString();
  }
  
  public String getTagCode(String xmlTag)
  {
    Integer code = (Integer)tagLookup.get(xmlTag);
    if (code != null) {
        return code.toString();
    }
    else {
        return xmlTag;
    }
  }

  public String getTagFromCode(String xmlCode)
  {
    int code = -1;
    try {
        code = Integer.parseInt(xmlCode);
        
        // Numbers outside the table are left as text rather than failing.
        if (code < 0 || code >= tagArray.length) {
            return xmlCode;
        }
        else {
            return tagArray[code];
        }
    }
    catch (Exception e) {
        return xmlCode;
    }    
  }
  
  private int[] nextTag(String xml, int index)
  {
    // get the next tag in the xml string
    int[] retArr = {-1,-1};
    int startIndex = xml.indexOf('<', index);
    // For a closing tag the '/' stays before the name, so it is copied as text and not coded.
    if (startIndex != -1 && startIndex+1 < xml.length() && xml.charAt(startIndex+1) == '/')
      startIndex++;
    if (startIndex != -1)
    {
      int endIndex = xml.indexOf('>', startIndex);
      if (endIndex != -1)
      {
        // handle empty result tag
        if (xml.charAt(endIndex-1) == '/')
          endIndex--;
        // An empty name, as in "<>" or "</>", is not reported as a tag.
        if (endIndex > startIndex+1)
        {
          retArr[0] = startIndex;
          retArr[1] = endIndex;
        }
      }
    }
    return retArr;
  }

  public static XmlCompressor getInstance()
  {
    if (instance == null)
    {
      synchronized (xmlLock)
      {
        // Checked again under the lock so two first callers do not both construct an instance.
        if (instance == null)
        {
          instance = new XmlCompressor();
        }
      }
    }

    return instance;
  }
}
