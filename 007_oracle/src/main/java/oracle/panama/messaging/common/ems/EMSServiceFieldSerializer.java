/*
 * Maps an EMS service bean to SOAP encoding and back through reflection over a fixed list of field
 * names given by the subclass. The Field objects are looked up once in the constructor. marshall
 * writes each field as a Parameter through the mapping registry. unmarshall creates a bean with
 * the no-argument constructor and sets each field whose name matches a child element.
 */
package oracle.panama.messaging.common.ems;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;

import org.apache.soap.encoding.soapenc.SoapEncUtils;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.RPCConstants;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.util.Bean;
import org.apache.soap.util.StringUtils;
import org.apache.soap.util.xml.DOMUtils;
import org.apache.soap.util.xml.Deserializer;
import org.apache.soap.util.xml.NSStack;
import org.apache.soap.util.xml.QName;
import org.apache.soap.util.xml.Serializer;
import org.apache.soap.util.xml.XMLJavaMappingRegistry;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Serializer and deserializer of an EMS service: one element per field, named after the field
 * (mPosition, mSound, mData, ...), the way TextFormatingSerializer writes its fields; byte arrays
 * go as base64.
 */
abstract class EMSServiceFieldSerializer implements Serializer, Deserializer
{
  private final Class mType;
  private final Field[] mFields;

  EMSServiceFieldSerializer(Class type, String[] fields)
  {
    mType = type;
    mFields = new Field[fields.length];
    for (int i = 0; i < fields.length; i++)
    {
      mFields[i] = field(type, fields[i]);
    }
  }

  private static Field field(Class type, String name)
  {
    // The search climbs the superclasses, so a field declared in EMSService, such as mPosition, is
    // found from any subclass; a name found nowhere fails construction with NoSuchFieldError.
    for (Class c = type; c != null; c = c.getSuperclass())
    {
      try
      {
        Field f = c.getDeclaredField(name);
        // setAccessible lets get and set reach package-private and private fields from this class.
        f.setAccessible(true);
        return f;
      }
      catch (NoSuchFieldException e)
      {
      }
    }
    throw new NoSuchFieldError(name);
  }

  public void marshall(String enc_style, Class javaType, Object src, Object context, Writer sink,
                       NSStack nsStack, XMLJavaMappingRegistry xjmr, SOAPContext ctx)
    throws IllegalArgumentException, IOException
  {
    nsStack.pushScope();
    SoapEncUtils.generateStructureHeader(enc_style, javaType, context, sink, nsStack, xjmr);
    sink.write(StringUtils.lineSeparator);
    try
    {
      for (int i = 0; i < mFields.length; i++)
      {
        // Field.get boxes an int into an Integer, so the parameter is declared with the wrapper
        // class and the registry can find its serializer.
        Class type = mFields[i].getType() == int.class ? Integer.class : mFields[i].getType();
        Parameter param = new Parameter(mFields[i].getName(), type, mFields[i].get(src), null);
        xjmr.marshall(enc_style, Parameter.class, param, null, sink, nsStack, ctx);
        sink.write(StringUtils.lineSeparator);
      }
    }
    catch (IllegalAccessException e)
    {
      throw new IllegalArgumentException(e.toString());
    }
    // Closes the element opened by the structure header, which is named by context.
    sink.write("</" + context + '>');
    nsStack.popScope();
  }

  public Bean unmarshall(String inScopeEncStyle, QName elementType, Node src,
                         XMLJavaMappingRegistry xjmr, SOAPContext ctx)
    throws IllegalArgumentException
  {
    Object bean;
    try
    {
      bean = mType.newInstance();
      for (Element el = DOMUtils.getFirstChildElement((Element) src); el != null; el = DOMUtils.getNextSiblingElement(el))
      {
        Parameter param = (Parameter) xjmr.unmarshall(inScopeEncStyle, RPCConstants.Q_ELEM_PARAMETER, el, ctx).value;
        for (int i = 0; i < mFields.length; i++)
        {
          // Children whose names match no field are skipped, and fields with no matching child
          // keep the values the constructor gave them.
          if (mFields[i].getName().equals(el.getTagName()))
          {
            mFields[i].set(bean, param.getValue());
          }
        }
      }
    }
    catch (Exception e)
    {
      // Any failure, from instantiation to a value of the wrong type for its field, surfaces as
      // IllegalArgumentException.
      throw new IllegalArgumentException("Problem instantiating bean: " + e.getMessage());
    }
    return new Bean(mType, bean);
  }
}
