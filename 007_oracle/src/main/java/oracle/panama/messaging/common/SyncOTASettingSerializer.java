/*
 * Converts a SyncOTASetting to and from SOAP-encoded XML through the Apache SOAP mapping registry,
 * sending the whole map as one Hashtable Parameter named "setting". marshall first runs toArray1,
 * which produces a new map in which each two-column String[][] becomes a String[] of alternating
 * cells, and tags top-level keys holding such arrays with an "@array" suffix. unmarshall decodes
 * the Parameter, runs toArray2 to rebuild the arrays and strip the suffix, then merges the result
 * into a new SyncOTASetting. Hashtables inside Vectors, such as REMOTEDB entries, are converted
 * recursively, but their keys get no suffix.
 */
package oracle.panama.messaging.common;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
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
 * <code>SyncOTASettingSerializer</code> serializes a SyncOTASetting object
 * to and from the XML representation, turning two-dimensional string arrays
 * into flat ones and back.
 */
public class SyncOTASettingSerializer
    implements Serializer, Deserializer
{


    /**
     * Looked up lazily by classForName on first use and cached; the first two type the outgoing
     * Parameter and its registry call.
     */
    static Class hashtableClass;
    static Class parameterClass;
    static Class syncOTASettingClass;


    public SyncOTASettingSerializer() { }


    public void marshall(String inScopeEncStyle, Class javaType,
                         Object src, Object context, Writer sink,
                         NSStack nsStack, XMLJavaMappingRegistry xjmr, SOAPContext ctx)
        throws IllegalArgumentException, IOException
    {
        // Matched by popScope at the end so namespace declarations stay local to this structure.
        nsStack.pushScope();

        // Generate the element header
        SoapEncUtils.generateStructureHeader(inScopeEncStyle, javaType,
                                             context, sink, nsStack, xjmr);
        sink.write(StringUtils.lineSeparator);

        // Now serialize the struct
        SyncOTASetting src2 = (SyncOTASetting)src;
        // toArray1 builds new Hashtables and Vectors, so the caller's setting is not modified.
        Hashtable src3 = this.toArray1(src2);
        Parameter param;
        // The name "setting" is the tag unmarshall looks for among the children.
        param = new Parameter("setting", hashtableClass == null ? (hashtableClass = classForName("java.util.Hashtable")) : hashtableClass, src3, null);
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
        Element root = (Element)src;
        Element tempEl = DOMUtils.getFirstChildElement(root);
        SyncOTASetting setting;

        // Empty struct, create default instance
        try {
            // The new instance already holds VERSION "1.0"; putAll below overwrites it only if the
            // decoded map carries VERSION.
            setting = new SyncOTASetting();
        }
        catch (Exception e) {
            throw new IllegalArgumentException("Problem instantiating bean: "+
                                               e.getMessage());
        }

        // Deserialize the fields
        while (tempEl != null)
        {
            // Each child is decoded as a Parameter before its tag is checked; other tags are
            // decoded and then discarded.
            Bean paramBean = xjmr.unmarshall(inScopeEncStyle,
                                             RPCConstants.Q_ELEM_PARAMETER,
                                             tempEl, ctx);
            Parameter param = (Parameter)paramBean.value;
            String tagName = tempEl.getTagName();
            if (tagName.equals("setting")) {
                // putAll merges rather than replaces, so several "setting" children combine, later
                // keys overriding earlier ones; the value must be a Hashtable or the cast fails.
                setting.putAll(this.toArray2((Hashtable)param.getValue()));
            }
            // Get next sibling which is an element
            tempEl = DOMUtils.getNextSiblingElement(tempEl);
        }

        // Return object initialized with the value of the fields in the bean
        return new Bean(syncOTASettingClass == null ? (syncOTASettingClass = classForName("oracle.panama.messaging.common.SyncOTASetting")) : syncOTASettingClass, setting);
    }


    //----------------------------------------------------


    // Flattens String[][] values into String[] pairs; top-level keys get an "@array" suffix.
    private Hashtable toArray1(Hashtable h) {
        Hashtable rt = new Hashtable();
        for(Enumeration e = h.keys(); e.hasMoreElements(); ) {
            Object k = e.nextElement();
            Object v = h.get(k);
            // Inside a Vector, nested Hashtables recurse, String[][] elements are flattened
            // without any key change, and other elements are added as they are.
            if(v instanceof Vector) {
                Vector u = new Vector();
                for(Enumeration ee = ((Vector)v).elements(); ee.hasMoreElements(); ) {
                    Object ve = ee.nextElement();
                    if(ve instanceof Hashtable) {
                        u.add(this.toArray1((Hashtable)ve));
                    }
                    else if(ve instanceof String[][]) {
                        String[][] va = (String[][])ve;
                        // Each row contributes its first two cells; a row shorter than two throws
                        // ArrayIndexOutOfBoundsException and cells past the second are dropped.
                        // Example: {{"a","b"},{"c","d"}} becomes {"a","b","c","d"}.
                        String[] vs = new String[va.length * 2];
                        int m = 0;
                        for(int i=0; i<va.length; ++i) {
                            vs[m++] = va[i][0];
                            vs[m++] = va[i][1];
                        }
                        u.add(vs);
                    }
                    else {
                        u.add(ve);
                    }
                }
                rt.put(k, u);
            }
            else if(v instanceof String[][]) {
                // The suffix is what tells toArray2 to rebuild this value, e.g. CONREF becomes
                // "ConRef@array"; the cast assumes String keys.
                k = new StringBuffer().append((String)k).append("@array").toString();
                String[][] va = (String[][])v;
                String[] vs = new String[va.length * 2];
                int m = 0;
                for(int i=0; i<va.length; ++i) {
                    vs[m++] = va[i][0];
                    vs[m++] = va[i][1];
                }
                rt.put(k, vs);
            }
            else {
                // Other values, including top-level Hashtables and existing String[] values, are
                // copied by reference without recursion.
                rt.put(k, v);
            }
        }
        return rt;
    }


    // Reverses toArray1: rebuilds String[][] values from flattened String[] pairs.
    private Hashtable toArray2(Hashtable h) {
        Hashtable rt = new Hashtable();
        for(Enumeration e = h.keys(); e.hasMoreElements(); ) {
            // Keys must be Strings; any other key type throws ClassCastException here.
            String k = (String)e.nextElement();
            Object v = h.get(k);
            if(v instanceof Vector) {
                Vector u = new Vector();
                for(Enumeration ee = ((Vector)v).elements(); ee.hasMoreElements(); ) {
                    Object ve = ee.nextElement();
                    if(ve instanceof Hashtable) {
                        u.add(this.toArray2((Hashtable)ve));
                    }
                    else if(ve instanceof String[]) {
                        String[] va = (String[])ve;
                        // Rows are length / 2; an odd length throws ArrayIndexOutOfBoundsException
                        // when the last value has no row left. Example: {"a","b","c","d"} gives
                        // {{"a","b"},{"c","d"}}.
                        String[][] vs = new String[va.length / 2][2];
                        int m = 0;
                        for(int i=0; i<va.length; ) {
                            vs[m][0] = va[i++];
                            vs[m][1] = va[i++];
                            ++m;
                        }
                        u.add(vs);
                    }
                    else {
                        u.add(ve);
                    }
                }
                rt.put(k, u);
            }
            else if(v instanceof String[]) {
                // The suffix must end the key and follow at least one character: "ConRef@array"
                // gives p = 6 and length 12 = p + 6, so it becomes "ConRef"; "@array" alone (p =
                // 0) or "x@arrayy" stays a flat String[] under its own key.
                int p = k.lastIndexOf("@array");
                if((p > 0) && (k.length() == p + 6)) {
                    k = k.substring(0, p);
                    String[] va = (String[])v;
                    String[][] vs = new String[va.length / 2][2];
                    int m = 0;
                    for(int i=0; i<va.length; ) {
                        vs[m][0] = va[i++];
                        vs[m][1] = va[i++];
                        ++m;
                    }
                    rt.put(k, vs);
                }
                else {
                    rt.put(k, v);
                }
            }
            else {
                // Everything else, including top-level Hashtables, is copied by reference.
                rt.put(k, v);
            }
        }
        return rt;
    }


    //----------------------------------------------------


    static Class classForName(String className) {
        // Turns a missing class into NoClassDefFoundError, which callers need not declare.
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


}
