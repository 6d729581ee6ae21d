/*
 * Converts a MultiPart to and from a SOAP-encoded XML structure through the Apache SOAP mapping
 * registry. marshall writes a structure header, hands the part list to the registry as one
 * Parameter named "mParts" typed as Vector, then closes the element with the context name.
 * unmarshall walks the child elements, decodes each as a Parameter and copies the value of the one
 * tagged "mParts" into a newly created MultiPart. The three static Class fields are filled lazily
 * by classForName on first use and reused afterwards.
 */
package oracle.panama.messaging.common;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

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
 * <code>MultiPartSerializer</code> serializes and deserializes a <code>MultiPart</code> object
 * to and from the XML representation.
 */
public class MultiPartSerializer
    implements Serializer, Deserializer
{


    /**
     * Null until the first marshall or unmarshall call that needs them; the fill-in is
     * unsynchronized, so concurrent first calls may each perform the lookup.
     */
    static Class vectorClass;
    static Class parameterClass;
    static Class multiPartClass;


    public void marshall(String inScopeEncStyle, Class javaType,
                         Object src, Object context, Writer sink,
                         NSStack nsStack, XMLJavaMappingRegistry xjmr, SOAPContext ctx)
        throws IllegalArgumentException, IOException
    {
        // Paired with the popScope at the end so namespace declarations made while writing this
        // structure stay within it.
        nsStack.pushScope();

        // Generate the element header
        SoapEncUtils.generateStructureHeader(inScopeEncStyle, javaType,
                                             context, sink, nsStack, xjmr);
        sink.write(StringUtils.lineSeparator);

        // Now serialize the struct
        MultiPart src2 = (MultiPart)src;
        Parameter param;
        // The Parameter carries the name "mParts", which unmarshall matches against each child's
        // tag to find the list; null entries in the Vector go to the registry as they are.
        param = new Parameter("mParts", vectorClass == null ? (vectorClass = classForName("java.util.Vector")) : vectorClass, src2.mParts, null);
        xjmr.marshall(inScopeEncStyle, parameterClass == null ? (parameterClass = classForName("org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx);
        sink.write(StringUtils.lineSeparator);

        // Generate the element footer
        sink.write("</"+context+'>');
        nsStack.popScope();
    }


    public Bean unmarshall(String inScopeEncStyle,
                           QName elementType, Node src,
                           XMLJavaMappingRegistry xjmr, SOAPContext ctx)
        throws IllegalArgumentException
    {
        // src must be an Element; any other Node type makes this cast throw ClassCastException.
        Element root = (Element)src;
        Element tempEl = DOMUtils.getFirstChildElement(root);
        MultiPart part;

        // Empty struct, create default instance
        try {
            // A new MultiPart starts with an empty Vector, so XML without an "mParts" child yields
            // an empty MultiPart rather than null.
            part = (MultiPart)(multiPartClass == null ? (multiPartClass = classForName("oracle.panama.messaging.common.MultiPart")) : multiPartClass).newInstance();
        }
        catch (Exception e) {
            // Instantiation failures surface as IllegalArgumentException, keeping only the cause's
            // message.
            throw new IllegalArgumentException("Problem instantiating bean: "+
                                               e.getMessage());
        }

        // Deserialize the fields
        while (tempEl != null)
        {
            // Every child element is decoded as a Parameter before its tag is checked; children
            // with other tags are decoded and then discarded.
            Bean paramBean = xjmr.unmarshall(inScopeEncStyle,
                                             RPCConstants.Q_ELEM_PARAMETER,
                                             tempEl, ctx);
            Parameter param = (Parameter)paramBean.value;
            String tagName = tempEl.getTagName();
            // If several "mParts" children occur, the last one wins; its value replaces the
            // default Vector outright and must be a Vector or the cast fails.
            if (tagName.equals("mParts"))
                part.mParts = (Vector)param.getValue();
            // Get next sibling which is an element
            tempEl = DOMUtils.getNextSiblingElement(tempEl);
        }

        // Return object initialized with the value of the fields in the bean
        return new Bean(multiPartClass == null ? (multiPartClass = classForName("oracle.panama.messaging.common.MultiPart")) : multiPartClass, part);
    }


    /**
     * Turns a missing class into NoClassDefFoundError, an Error, so callers need not handle a
     * checked exception.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


}
