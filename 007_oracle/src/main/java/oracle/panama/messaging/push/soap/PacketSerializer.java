/*
 * Converts push Packet objects to and from SOAP-encoded XML through the Apache SOAP mapping
 * registry. marshall opens a structure element, then writes each Packet field in a fixed order.
 * Each field is wrapped in a named Parameter that the registry serializes, and the element named
 * by context is closed at the end. unmarshall walks the child elements and has the registry decode
 * each one as a Parameter. It then copies the value into a fresh Packet, choosing the field by tag
 * name. The element names written in marshall must match the ones tested in unmarshall, and the
 * Class objects both directions need are cached lazily in static fields through loadClass.
 */
package oracle.panama.messaging.push.soap;

import java.io.IOException;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Vector;

import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.common.MessageInfo;
import oracle.panama.messaging.push.Packet;
import oracle.panama.messaging.push.UserAddressData;

import org.apache.soap.encoding.soapenc.SoapEncUtils;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.RPCConstants;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.util.Bean;
import org.apache.soap.util.xml.DOMUtils;
import org.apache.soap.util.xml.Deserializer;
import org.apache.soap.util.xml.NSStack;
import org.apache.soap.util.xml.QName;
import org.apache.soap.util.xml.Serializer;
import org.apache.soap.util.xml.XMLJavaMappingRegistry;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implements both Serializer and Deserializer, so one instance can be registered in the mapping
 * registry for both directions of the Packet type.
 */
public class PacketSerializer implements Serializer, Deserializer
{
  /**
   * Class caches that stay null until first use and are then filled by loadClass; a racing first
   * call only repeats the same forName lookup and stores the same Class.
   */
  static Class hashtableClass;
  static Class parameterClass;
  static Class messageClass;
  static Class messageInfoClass;
  static Class userAddressDataClass;
  static Class vectorClass;
  static Class stringArrayClass;
  static Class packetClass;

  public PacketSerializer()
  {
  }

  /**
   * src must be a Packet, or the cast throws ClassCastException; context names the element that
   * generateStructureHeader opens and that the closing tag at the end must match.
   */
  public void marshall (String inScopeEncStyle,
                        Class javaType,
                        Object src,
                        Object context,
                        Writer sink,
                        NSStack nsStack,
                        XMLJavaMappingRegistry xjmr,
                        SOAPContext ctx)
      throws IllegalArgumentException, IOException
  {
    // Paired with popScope at the end of the method, so namespace declarations made while writing
    // the fields stay local to this structure.
    nsStack.pushScope();

    SoapEncUtils.generateStructureHeader(inScopeEncStyle,
                                         javaType, context, sink,
                                         nsStack, xjmr);
    sink.write (org.apache.soap.util.StringUtils.lineSeparator);

    Packet packet = (Packet) src;
    // Each Parameter carries a declared type along with the value, and the registry is asked to
    // marshall the Parameter class, so the Parameter serializer writes an element named after the
    // parameter, for example "from", around the encoded value.
    Parameter param = new Parameter("from",
                      hashtableClass == null ?
                          (hashtableClass = loadClass("java.util.Hashtable")) :
                          hashtableClass, ((Packet) src).from, null);
    xjmr.marshall(inScopeEncStyle, parameterClass == null ?
                  (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) :
                  parameterClass, param, null,
                  sink, nsStack, ctx);
    sink.write (org.apache.soap.util.StringUtils.lineSeparator);

    // The remaining fields repeat the same pattern, and their write order here is the child order
    // that appears in the XML.
    param = new Parameter("replyTo",
                          hashtableClass == null ?
                              (hashtableClass = loadClass("java.util.Hashtable")) : 
                              hashtableClass, packet.replyTo, null);
    xjmr.marshall(inScopeEncStyle, parameterClass == null ?
                  (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) :
                  parameterClass, param, null,
                  sink, nsStack, ctx);
    sink.write (org.apache.soap.util.StringUtils.lineSeparator);

    param = new Parameter("message",
                          messageClass == null ?
                              (messageClass = loadClass("oracle.panama.messaging.common.Message")) :
                              messageClass, packet.message, null);
    xjmr.marshall(inScopeEncStyle, parameterClass == null ?
                  (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) :
                  parameterClass, param, null,
                  sink, nsStack, ctx);
    sink.write (org.apache.soap.util.StringUtils.lineSeparator);

    param = new Parameter("messageInfo",
                          messageInfoClass == null ?
                              (messageInfoClass = loadClass("oracle.panama.messaging.common.MessageInfo")) :
                              messageInfoClass, packet.msgInfo, null);
    xjmr.marshall(inScopeEncStyle, parameterClass == null ?
                  (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) :
                  parameterClass, param, null,
                  sink, nsStack, ctx);
    sink.write (org.apache.soap.util.StringUtils.lineSeparator);

    param = new Parameter("failover",
                          hashtableClass == null ?
                              (hashtableClass = loadClass("java.util.Hashtable")) :
                              hashtableClass, packet.failover, null);
    xjmr.marshall(inScopeEncStyle, parameterClass == null ?
                  (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) :
                  parameterClass, param, null,
                  sink, nsStack, ctx);
    sink.write (org.apache.soap.util.StringUtils.lineSeparator);

    param = new Parameter("recipients",
                          hashtableClass == null ?
                              (hashtableClass = loadClass("java.util.Hashtable")) :
                              hashtableClass, packet.recipients, null);
    xjmr.marshall(inScopeEncStyle, parameterClass == null ?
                  (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) :
                  parameterClass, param, null,
                  sink, nsStack, ctx);
    sink.write (org.apache.soap.util.StringUtils.lineSeparator);

    param = new Parameter("fromUser",
                          userAddressDataClass == null ?
                              (userAddressDataClass = loadClass("oracle.panama.messaging.push.UserAddressData")) :
                              userAddressDataClass, packet.fromUser, null);
    xjmr.marshall(inScopeEncStyle, parameterClass == null ?
                  (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) :
                  parameterClass, param, null,
                  sink, nsStack, ctx);
    sink.write (org.apache.soap.util.StringUtils.lineSeparator);

    param = new Parameter("replyToUser",
                          userAddressDataClass == null ?
                              (userAddressDataClass = loadClass("oracle.panama.messaging.push.UserAddressData")) :
                              userAddressDataClass, packet.replyToUser, null);
    xjmr.marshall(inScopeEncStyle, parameterClass == null ?
                  (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) :
                  parameterClass, param, null,
                  sink, nsStack, ctx);
    sink.write (org.apache.soap.util.StringUtils.lineSeparator);

    // The address list goes out under the element name address_vector, declared as a Vector, which
    // is the tag unmarshall maps back to vAddress.
    param = new Parameter("address_vector",
                          vectorClass == null ?
                              (vectorClass = loadClass("java.util.Vector")) :
                              vectorClass, packet.vAddress, null);
    xjmr.marshall(inScopeEncStyle, parameterClass == null ?
                  (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) :
                  parameterClass, param, null,
                  sink, nsStack, ctx);
    sink.write (org.apache.soap.util.StringUtils.lineSeparator);

    param = new Parameter("meta",
                          hashtableClass == null ?
                              (hashtableClass = loadClass("java.util.Hashtable")) :
                              hashtableClass, packet.metaInfo, null);
    xjmr.marshall(inScopeEncStyle, parameterClass == null ?
                  (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) :
                  parameterClass, param, null,
                  sink, nsStack, ctx);
    sink.write (org.apache.soap.util.StringUtils.lineSeparator);

    // compact_address is only sent to servers with a known version other than 9.0.2.x and 9.0.4.0
    String serverVersion = (String) ctx.getProperty("_PUSH_SERVER_VERSION");
    if (serverVersion == null  || serverVersion.startsWith("9.0.2.") 
                                    || serverVersion.equals("9.0.4.0") ) 
    { 
       // do nothing
    }
    else {
         // "[Ljava.lang.String;" is the JVM binary name that Class.forName accepts for the
         // String[] array type.
         param = new Parameter("compact_address",
                               stringArrayClass == null ?
                      (stringArrayClass = loadClass("[Ljava.lang.String;")) :
                               stringArrayClass, packet.compactAddress, null);
          xjmr.marshall(inScopeEncStyle, parameterClass == null ?
                   (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) :
                   parameterClass, param, null,
                   sink, nsStack, ctx);
         sink.write (org.apache.soap.util.StringUtils.lineSeparator);
    }  
         
    // Writes the closing tag by hand, using the same context name that the structure header used
    // to open the element.
    sink.write (new StringBuffer().append ("</").append (context).
                append ('>').toString());


    nsStack.popScope();
  }

  /**
   * src must be an Element, or the cast throws ClassCastException. Fields whose elements are
   * absent keep the values the Packet no-arg constructor gives them. If a tag repeats, its last
   * occurrence wins, and tags not listed below are decoded but then dropped.
   */
  public Bean unmarshall (String inScopeEncStyle,
                          QName elementType, Node src,
                          XMLJavaMappingRegistry xjmr,
                          SOAPContext ctx)
      throws IllegalArgumentException
  {
    Element root = (Element) src;
    Element tempEl = DOMUtils.getFirstChildElement(root);

    Bean paramBean;
    Parameter param;
    Packet val;
    try {
      // Needs Packet to have an accessible no-arg constructor; failures from newInstance are
      // rethrown as IllegalArgumentException, but a NoClassDefFoundError from loadClass is an
      // Error and passes through uncaught.
      val = (Packet) (packetClass == null ?
                      (packetClass = loadClass("oracle.panama.messaging.push.Packet")) :
                      packetClass).newInstance();
    } catch(Exception ex) {
      throw new IllegalArgumentException("Problem instantiating bean: " +
                                         ex.getMessage());
    }

    String xmsMsgHeader;
    for(; tempEl != null; tempEl = DOMUtils.getNextSiblingElement(tempEl)) {
      
      // Every child is decoded as a Parameter whatever its tag; the tag name then picks the target
      // field, and each cast throws ClassCastException if the decoded value has another type.
      paramBean = xjmr.unmarshall (inScopeEncStyle, RPCConstants.Q_ELEM_PARAMETER, tempEl, ctx);
      param = (Parameter) paramBean.value;
      String tagName = tempEl.getTagName();
      if (tagName.equals("from"))
        val.from = (Hashtable) param.getValue();
      else if (tagName.equals("replyTo"))
        val.replyTo = (Hashtable) param.getValue();
      else if (tagName.equals("message"))
      {
        val.message = (Message) param.getValue();
        // Reads the internal-message header so that a received message is marked internal unless
        // the sender said otherwise.
        xmsMsgHeader = val.message.getSimpleHeader("X-XMSInternalMessage");
        // A missing header (null) or any value other than "false" in any letter case, such as
        // "yes", is replaced by "true", while "FALSE" or "false" is left unchanged.
        if (!"false".equalsIgnoreCase(xmsMsgHeader)) {
        val.message.setHeader("X-XMSInternalMessage", "true");
        }
      
      }
      else if (tagName.equals("messageInfo"))
        val.msgInfo = (MessageInfo) param.getValue();
      else if (tagName.equals("failover"))
        val.failover = (Hashtable) param.getValue();
      else if (tagName.equals("recipients"))
        val.recipients = (Hashtable) param.getValue();
      else if (tagName.equals("fromUser"))
        val.fromUser = (UserAddressData) param.getValue();
      else if (tagName.equals("replyToUser"))
        val.replyToUser = (UserAddressData) param.getValue();
      else if (tagName.equals("address_vector"))
        val.vAddress = (Vector) param.getValue();
      else if (tagName.equals("meta"))
        val.metaInfo = (Hashtable) param.getValue();
      else if (tagName.equals("compact_address"))
          val.compactAddress = (String []) param.getValue();
    }

    // Returns the Packet wrapped in a Bean typed as the Packet class, which is the form the
    // registry expects back from a deserializer.
    return new Bean(packetClass == null ?
                    (packetClass = loadClass("oracle.panama.messaging.push.Packet")) :
                    packetClass, val);
  }

  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so the lazy-cache
   * conditional expressions in marshall and unmarshall can call this without a try block.
   */
  static Class loadClass(String className)
  {
    try {
      // The single-argument forName resolves the name through the class loader that loaded this
      // class.
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
