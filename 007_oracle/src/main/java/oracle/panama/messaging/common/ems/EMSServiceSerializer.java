package oracle.panama.messaging.common.ems;

import java.io.IOException;
import java.io.Writer;

import org.apache.soap.encoding.soapenc.SoapEncUtils;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.util.Bean;
import org.apache.soap.util.xml.Deserializer;
import org.apache.soap.util.xml.NSStack;
import org.apache.soap.util.xml.QName;
import org.apache.soap.util.xml.Serializer;
import org.apache.soap.util.xml.XMLJavaMappingRegistry;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Serializer for a value declared as EMSService: it hands on to the serializer of the service's
 * own class, and reads an element back through the deserializer of its xsi:type.
 */
public class EMSServiceSerializer implements Serializer, Deserializer
{
  public void marshall(String enc_style, Class javaType, Object src, Object context, Writer sink,
                       NSStack nsStack, XMLJavaMappingRegistry xjmr, SOAPContext ctx)
    throws IllegalArgumentException, IOException
  {
    xjmr.marshall(enc_style, src.getClass(), src, context, sink, nsStack, ctx);
  }

  public Bean unmarshall(String inScopeEncStyle, QName elementType, Node src,
                         XMLJavaMappingRegistry xjmr, SOAPContext ctx)
    throws IllegalArgumentException
  {
    QName type = SoapEncUtils.getTypeQName((Element) src);
    if (type == null || type.equals(elementType))
    {
      throw new IllegalArgumentException("EMSService element without the type of its service");
    }
    return xjmr.unmarshall(inScopeEncStyle, type, src, ctx);
  }
}
