/*
 * Converts a MessageInfo to and from SOAP encoding by treating each of its eight int fields as a
 * named Parameter element. marshall opens a namespace scope, writes the struct's start tag, hands
 * each field to the mapping registry as a Parameter, then writes the end tag and pops the scope.
 * unmarshall creates an empty MessageInfo and fills in fields by matching each child element's tag
 * name. Both methods share Class objects that are resolved on first use and cached in static
 * fields.
 */
package oracle.panama.messaging.common;

import java.io.IOException;
import java.io.Writer;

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
 * MessageInfoSerializer provides conversion from a MessageInfo object to
 * and from SOAP (XML).
 */
public class MessageInfoSerializer implements Serializer,
                                              Deserializer {
  public void marshall(String inScopeEncStyle, Class javaType,
                       Object src, Object context, Writer sink,
                       NSStack nsStack, XMLJavaMappingRegistry xjmr,
                       SOAPContext ctx)
    throws IllegalArgumentException, IOException {
    // Paired with the popScope at the end, so namespace declarations made while writing this
    // struct stay local to it.
    nsStack.pushScope();
    // Writes the opening element named by context, with its type attributes; the closing tag
    // written at the end uses the same context, so the two must agree.
    SoapEncUtils.generateStructureHeader(inScopeEncStyle,
                                         javaType, context, sink, nsStack, xjmr);
    sink.write(StringUtils.lineSeparator);
    
    // A src that is not a MessageInfo fails here with a ClassCastException before anything but the
    // header has been written.
    MessageInfo messageInfo = (MessageInfo)src;
    // The int is boxed to an Integer, which is the type unmarshall casts back to; the Parameter
    // name becomes the child element's tag, which is what unmarshall matches on.
    Parameter param = new Parameter("expiration",int.class,
                                    messageInfo.mExpiration,null);
    // The Parameter class is resolved on the first call and reused afterwards; the registry
    // chooses the serializer for Parameter, which writes the named element.
    xjmr.marshall(inScopeEncStyle, 
      (parameterClass == null ? parameterClass = classForName("org.apache.soap.rpc.Parameter") : parameterClass),
      param, null, sink, nsStack, ctx);
    sink.write(StringUtils.lineSeparator);
    
    param = new Parameter("reliability",int.class,
                         messageInfo.mReliability,null);
    xjmr.marshall(inScopeEncStyle, 
      (parameterClass == null ? parameterClass = classForName("org.apache.soap.rpc.Parameter") : parameterClass),
       param, null, sink, nsStack, ctx);
    sink.write(StringUtils.lineSeparator);
    
    param = new Parameter("priority",int.class,
                         messageInfo.mPriority,null);
    xjmr.marshall(inScopeEncStyle, 
      (parameterClass == null ? parameterClass = classForName("org.apache.soap.rpc.Parameter") : parameterClass),
      param, null, sink, nsStack, ctx);
    sink.write(StringUtils.lineSeparator);
    
    param = new Parameter("speed",int.class,
                         messageInfo.mSpeed,null);
    xjmr.marshall(inScopeEncStyle, 
      (parameterClass == null ? parameterClass = classForName("org.apache.soap.rpc.Parameter") : parameterClass),
      param, null, sink, nsStack, ctx);
    sink.write(StringUtils.lineSeparator);
    
    param = new Parameter("cost",int.class,
                         messageInfo.mCost,null);
    xjmr.marshall(inScopeEncStyle, 
      (parameterClass == null ? parameterClass = classForName("org.apache.soap.rpc.Parameter") : parameterClass),
      param, null, sink, nsStack, ctx);
    sink.write(StringUtils.lineSeparator);
    
    param = new Parameter("tracking",int.class,
                         messageInfo.mTracking,null);
    xjmr.marshall(inScopeEncStyle, 
      (parameterClass == null ? parameterClass = classForName("org.apache.soap.rpc.Parameter") : parameterClass),
      param, null, sink, nsStack, ctx);
    sink.write(StringUtils.lineSeparator);
    
    param = new Parameter("session",int.class,
                         messageInfo.mSession,null);
    xjmr.marshall(inScopeEncStyle, 
                  (parameterClass == null ? parameterClass = classForName("org.apache.soap.rpc.Parameter") : parameterClass),
                  param, null, sink, nsStack, ctx);
    sink.write(StringUtils.lineSeparator);
    
    param = new Parameter("delay",int.class,
                         messageInfo.mDelay,null);
    xjmr.marshall(inScopeEncStyle, 
      (parameterClass == null ? parameterClass = classForName("org.apache.soap.rpc.Parameter") : parameterClass),
       param, null, sink, nsStack, ctx);
    sink.write(StringUtils.lineSeparator);
    
    // Closes the element opened by generateStructureHeader, using the same context name.
    sink.write("</" + context + '>');
    nsStack.popScope();
  }
  
  public Bean unmarshall(String inScopeEncStyle,
                         QName elementType, Node src, 
                         XMLJavaMappingRegistry xjmr, 
                         SOAPContext ctx)
    throws IllegalArgumentException {
    // Assumes the node is an Element; any other node type throws a ClassCastException.
    Element root = (Element)src;
    Element tempEl = DOMUtils.getFirstChildElement(root);
    MessageInfo info=null;
    try {
      // newInstance needs an accessible no-argument constructor; any failure is turned into an
      // IllegalArgumentException carrying the cause's message.
      info =
       (MessageInfo)(messageInfoClass==null ? messageInfoClass = classForName("oracle.panama.messaging.common.MessageInfo") : messageInfoClass).newInstance();
    } catch (Exception e) {
        throw new IllegalArgumentException(
                "Problem instantiating bean: " + e.getMessage());
    }
    // Walks only element children, so whitespace text between fields is skipped.
    while (tempEl != null) {
      // Every child is decoded as a Parameter, and its value is then cast to Integer; a
      // non-integer value fails with a ClassCastException.
      Bean paramBean=xjmr.unmarshall(inScopeEncStyle,
                                     RPCConstants.Q_ELEM_PARAMETER,
                                     tempEl,ctx);
      Parameter param =(Parameter)paramBean.value;
      // Tags that match no field are decoded but ignored, absent fields keep whatever the new
      // instance holds, and a repeated tag overwrites the earlier value.
      String tagName = tempEl.getTagName();

      if(tagName.equals("expiration"))
        info.mExpiration=((Integer)param.getValue()).intValue();
      if(tagName.equals("reliability"))
        info.mReliability=((Integer)param.getValue()).intValue();
      if(tagName.equals("priority"))
        info.mPriority=((Integer)param.getValue()).intValue();
      if(tagName.equals("speed"))
        info.mSpeed=((Integer)param.getValue()).intValue();
      if(tagName.equals("cost"))
        info.mCost=((Integer)param.getValue()).intValue();
      if(tagName.equals("tracking"))
        info.mTracking=((Integer)param.getValue()).intValue();
      if(tagName.equals("session"))
        info.mSession=((Integer)param.getValue()).intValue();
      if(tagName.equals("delay"))
        info.mDelay=((Integer)param.getValue()).intValue();
        
      tempEl = DOMUtils.getNextSiblingElement(tempEl);
    }
    // The Bean pairs the MessageInfo class with the filled instance so the caller gets both type
    // and value.
    return new Bean(
              (messageInfoClass==null ? messageInfoClass = classForName("oracle.panama.messaging.common.MessageInfo") : messageInfoClass),info);
  }
  
  /**
   * Caches for the resolved classes; null until first use.
   */
  static Class parameterClass;
  static Class messageInfoClass;
  
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      // Wraps the checked exception in an Error so that callers need not declare it; a missing
      // class then surfaces as NoClassDefFoundError.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
