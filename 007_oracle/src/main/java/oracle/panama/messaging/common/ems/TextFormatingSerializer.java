/*
 * Converts a TextFormating to and from a SOAP-encoded struct with three child elements, mPosition,
 * mLength and mMode, each passed through the XMLJavaMappingRegistry as a Parameter. Marshalling
 * writes them in that fixed order between a structure header and its closing tag. Unmarshalling
 * builds a fresh TextFormating by reflection and copies each recognised element straight into its
 * package-level fields. Class objects for the boxed types, Parameter and TextFormating are
 * resolved by loadClass on first use and cached in static fields.
 */
package oracle.panama.messaging.common.ems;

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

public class TextFormatingSerializer implements Serializer, Deserializer
  {
  /**
   * Writes mPosition and mLength, as Integers, and mMode, as a Byte.
   */
  public void marshall( String enc_style,
                        Class javaType,
                        Object src,
                        Object context,
                        Writer sink,
                        NSStack nsStack,
                        XMLJavaMappingRegistry xjmr, 
                        SOAPContext ctx)
 throws IllegalArgumentException, IOException
    {
    // Popped after the closing tag, so any namespace declarations made while writing the header
    // and fields leave the stack when this call ends.
    nsStack.pushScope();
  SoapEncUtils.generateStructureHeader( enc_style, 
                       javaType, 
                       context, 
                       sink, 
                       nsStack, 
                       xjmr );
    sink.write( StringUtils.lineSeparator );

  // A src of another type throws ClassCastException here, after the header has already been
  // written to sink.
  TextFormating a_src = (TextFormating)src;

  Parameter param = new Parameter( "mPosition", 
    integerClass  ==  null  ?  ( integerClass = loadClass( "java.lang.Integer" ) )  :  integerClass,
    new Integer( a_src.mPosition),
    null
     ); 
    xjmr.marshall( enc_style, 
       parameterClass  ==  null  ?  ( parameterClass = loadClass( "org.apache.soap.rpc.Parameter" ) )  :  parameterClass,
       param, 
       null, 
       sink, 
       nsStack, 
       ctx );

    sink.write( StringUtils.lineSeparator );
  param = new Parameter( "mLength", 
    integerClass  ==  null  ?  ( integerClass = loadClass( "java.lang.Integer" ) )  :  integerClass,
    new Integer( a_src.mLength),
    null
     ); 
    xjmr.marshall( enc_style, 
       parameterClass  ==  null  ?  ( parameterClass = loadClass( "org.apache.soap.rpc.Parameter" ) )  :  parameterClass,
       param, 
       null, 
       sink, 
       nsStack, 
       ctx );

    sink.write( StringUtils.lineSeparator );
  // The byte is boxed signed, so a mode with the high bit set, such as STYLE_BOLD |
  // STYLE_STRIKETHROUGH = 0x90, goes out as the Byte -112; unmarshall reads it back as a Byte, and
  // byteValue restores the same bits.
  param = new Parameter( "mMode", 
    byteClass  ==  null  ?  ( byteClass = loadClass( "java.lang.Byte" ) )  :  byteClass,
    new Byte( a_src.mMode ),
    null
     ); 
    xjmr.marshall( enc_style, 
       parameterClass  ==  null  ?  ( parameterClass = loadClass( "org.apache.soap.rpc.Parameter" ) )  :  parameterClass,
       param, 
       null, 
       sink, 
       nsStack, 
       ctx );

    sink.write( StringUtils.lineSeparator );
    // Closes the element opened by the header, with context's string form as its tag name.
    sink.write( "</" + context + '>' );
    nsStack.popScope();
    }

  /**
   * Elements are matched by tag name in any order. Unknown tags are ignored, and absent fields
   * keep the constructor defaults: mode 0x03, position 0 and length 0.
   */
  public Bean unmarshall( String inScopeEncStyle,
                          QName elementType,
                          Node src,
                          XMLJavaMappingRegistry xjmr,
                          SOAPContext ctx)
throws IllegalArgumentException
{
    TextFormating bean;
    Element root = (Element)src;

    //Retrieve the first element...
    Element tempEl = DOMUtils.getFirstChildElement(root);

    try
{
  // Reflection failures from newInstance are rethrown as IllegalArgumentException carrying only
  // the original message.
  bean = (TextFormating) ( textFormatingClass  ==  null  ?  ( textFormatingClass = loadClass( "oracle.panama.messaging.common.ems.TextFormating") )  : 
textFormatingClass).newInstance();
}
catch ( Exception e)
{
  throw new IllegalArgumentException( "Problem instantiating bean: " +  e.getMessage());
}

    // Writing mMode directly leaves TextFormating's private first-call flag unset, so a later
    // setFormat call on the decoded object replaces the decoded mode instead of adding bits to it.
    while (tempEl != null)
{
    Bean b = xjmr.unmarshall( inScopeEncStyle,
     RPCConstants.Q_ELEM_PARAMETER,
     tempEl,
     ctx);
    // Each child is decoded as a Parameter whatever its tag; the tag name, not the Parameter, then
    // decides which field receives the value.
    Parameter param = (Parameter)b.value;

    //Retrieve the accessor for this parameter...
    String paramName = tempEl.getTagName();

    // Casts assume the registry decoded mPosition and mLength to Integer and mMode to Byte; any
    // other type throws ClassCastException, and a null value throws NullPointerException.
    if( paramName.equals("mPosition"))
      bean.mPosition = ((Integer)param.getValue()).intValue();
    else
    if( paramName.equals("mLength"))
      bean.mLength = ((Integer)param.getValue()).intValue();
    else
    if( paramName.equals( "mMode"))
      bean.mMode = ((Byte)param.getValue()).byteValue();

    tempEl = DOMUtils.getNextSiblingElement(tempEl);

}

    return new Bean( textFormatingClass  ==  null  ?  ( textFormatingClass = loadClass( "oracle.panama.messaging.common.ems.TextFormating") )  : 
  textFormatingClass, bean);
}
/**
 * Turns ClassNotFoundException into NoClassDefFoundError; as an Error it is not caught by the
 * catch of Exception around newInstance.
 */
static Class loadClass( String className)
{
try
{
return Class.forName( className);
}
catch ( ClassNotFoundException e)
{
throw new NoClassDefFoundError( e.getMessage());
}
}

/**
 * Null until the first ternary that needs them; afterwards every call reuses the cached Class.
 */
static Class integerClass;
static Class byteClass;
static Class parameterClass;
static Class textFormatingClass;


} //End of class.
