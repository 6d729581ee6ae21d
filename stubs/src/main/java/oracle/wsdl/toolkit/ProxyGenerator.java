// Stand-in for the vendor's WSDL proxy generator oracle.wsdl.toolkit.ProxyGenerator: writes, for
// one service of a WSDL document (read by wsdl4j), a Java source <service>Proxy.java whose
// methods call the service's SOAP RPC operations with Apache SOAP 2.3 (org.apache.soap.rpc.Call)
// at the address of its first SOAP port. XML Schema simple types map to Java types (string,
// int, boolean, dateTime, float, double, long, short); other types are passed as String.
package oracle.wsdl.toolkit;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.xml.namespace.QName;

import oracle.wsdl.WSDLDocument;

/**
 * Looks up the named service, takes the first of its ports that carries a SOAP address, and writes
 * a proxy class with a private _call helper plus one method per operation of that port's binding.
 * Each method takes its SOAP action from the soap:operation element, its target URI from the
 * input's soap:body namespace (else the document's target namespace), and unboxes primitive
 * results. The list from getGeneratedClassNames is emptied at the start of each generateJavaProxy
 * and gets the class name only once the file is written and closed, so a failed run leaves it
 * empty.
 */
public class ProxyGenerator
{
  private final WSDLDocument document;
  private Vector generatedClassNames = new Vector();

  public ProxyGenerator(WSDLDocument document)
  {
    this.document = document;
  }

  /** The simple names of the classes the last generateJavaProxy wrote. */
  public Vector getGeneratedClassNames()
  {
    return generatedClassNames;
  }

  /**
   * Writes <dir>/<serviceName>Proxy.java (in packageName when it is not null).
   */
  public void generateJavaProxy(String serviceName, String dir, String packageName, boolean unused)
    throws IOException
  {
    generatedClassNames = new Vector();
    Service service = (Service) document.getDefinitions().getServices().get(serviceName);
    if (service == null)
      throw new IOException("No service " + serviceName + " in the WSDL document");
    Port port = null;
    String address = null;
    for (Iterator it = service.getPorts().values().iterator(); it.hasNext() && address == null; )
    {
      port = (Port) it.next();
      address = soapAddress(port.getExtensibilityElements());
    }
    if (address == null)
      throw new IOException("Service " + serviceName + " has no SOAP port");
    String className = serviceName + "Proxy";
    PrintWriter out = new PrintWriter(new FileWriter(new File(dir, className + ".java")));
    try
    {
      if (packageName != null)
        out.println("package " + packageName + ";");
      out.println("import java.net.URL;");
      out.println("import java.util.Vector;");
      out.println("import org.apache.soap.Constants;");
      out.println("import org.apache.soap.Fault;");
      out.println("import org.apache.soap.SOAPException;");
      out.println("import org.apache.soap.rpc.Call;");
      out.println("import org.apache.soap.rpc.Parameter;");
      out.println("import org.apache.soap.rpc.Response;");
      out.println();
      out.println("/** SOAP client proxy of service " + serviceName + ", generated from its WSDL. */");
      out.println("public class " + className);
      out.println("{");
      out.println("  private URL _soapURL;");
      out.println();
      out.println("  public " + className + "() throws java.net.MalformedURLException");
      out.println("  {");
      out.println("    _soapURL = new URL(" + quote(address) + ");");
      out.println("  }");
      out.println();
      out.println("  public URL _getSoapURL() { return _soapURL; }");
      out.println();
      out.println("  public void _setSoapURL(URL url) { _soapURL = url; }");
      out.println();
      out.println("  private Object _call(String uri, String method, String action, Vector params) throws SOAPException");
      out.println("  {");
      out.println("    Call call = new Call();");
      out.println("    call.setTargetObjectURI(uri);");
      out.println("    call.setMethodName(method);");
      out.println("    call.setEncodingStyleURI(Constants.NS_URI_SOAP_ENC);");
      out.println("    call.setParams(params);");
      out.println("    Response resp = call.invoke(_soapURL, action);");
      out.println("    if (resp.generatedFault())");
      out.println("    {");
      out.println("      Fault fault = resp.getFault();");
      out.println("      throw new SOAPException(fault.getFaultCode(), fault.getFaultString());");
      out.println("    }");
      out.println("    Parameter ret = resp.getReturnValue();");
      out.println("    return ret == null ? null : ret.getValue();");
      out.println("  }");
      Binding binding = port.getBinding();
      for (Iterator it = binding.getBindingOperations().iterator(); it.hasNext(); )
        writeOperation(out, (BindingOperation) it.next());
      out.println("}");
    }
    finally
    {
      out.close();
    }
    generatedClassNames.addElement(className);
  }

  private void writeOperation(PrintWriter out, BindingOperation bop)
  {
    Operation op = bop.getOperation();
    String action = "";
    for (Iterator it = bop.getExtensibilityElements().iterator(); it.hasNext(); )
    {
      Object ext = it.next();
      if (ext instanceof SOAPOperation && ((SOAPOperation) ext).getSoapActionURI() != null)
        action = ((SOAPOperation) ext).getSoapActionURI();
    }
    String uri = document.getDefinition().getTargetNamespace();
    if (bop.getBindingInput() != null)
      for (Iterator it = bop.getBindingInput().getExtensibilityElements().iterator(); it.hasNext(); )
      {
        Object ext = it.next();
        if (ext instanceof SOAPBody && ((SOAPBody) ext).getNamespaceURI() != null)
          uri = ((SOAPBody) ext).getNamespaceURI();
      }
    List inParts = parts(op.getInput() == null ? null : op.getInput().getMessage());
    List outParts = parts(op.getOutput() == null ? null : op.getOutput().getMessage());
    String returnType = outParts.isEmpty() ? "void" : javaType((Part) outParts.get(0));

    StringBuffer signature = new StringBuffer();
    StringBuffer params = new StringBuffer();
    for (int i = 0; i < inParts.size(); i++)
    {
      Part part = (Part) inParts.get(i);
      String type = javaType(part);
      String name = "_" + part.getName();
      if (i > 0)
        signature.append(", ");
      signature.append(type).append(' ').append(name);
      params.append("    params.addElement(new Parameter(").append(quote(part.getName())).append(", ")
            .append(type).append(".class, ").append(box(type, name)).append(", null));\n");
    }
    out.println();
    out.println("  public " + returnType + " " + op.getName() + "(" + signature + ") throws SOAPException");
    out.println("  {");
    out.println("    Vector params = new Vector();");
    out.print(params);
    String call = "_call(" + quote(uri) + ", " + quote(op.getName()) + ", " + quote(action) + ", params)";
    if (returnType.equals("void"))
      out.println("    " + call + ";");
    else if (PRIMITIVES.indexOf(" " + returnType + " ") >= 0)
      out.println("    return ((" + boxName(returnType) + ") " + call + ")." + returnType + "Value();");
    else
      out.println("    return (" + returnType + ") " + call + ";");
    out.println("  }");
  }

  private static final String PRIMITIVES = " int boolean float double long short ";

  private static String boxName(String primitive)
  {
    return primitive.equals("int") ? "Integer"
           : Character.toUpperCase(primitive.charAt(0)) + primitive.substring(1);
  }

  private static String box(String type, String name)
  {
    return PRIMITIVES.indexOf(" " + type + " ") >= 0 ? "new " + boxName(type) + "(" + name + ")" : name;
  }

  private static List parts(Message message)
  {
    return message == null ? new Vector() : message.getOrderedParts(null);
  }

  private static String javaType(Part part)
  {
    QName type = part.getTypeName();
    String local = type == null ? "string" : type.getLocalPart();
    if (local.equals("int") || local.equals("boolean") || local.equals("float")
        || local.equals("double") || local.equals("long") || local.equals("short"))
      return local;
    if (local.equals("dateTime"))
      return "java.util.Date";
    return "String";
  }

  private static String soapAddress(List extensions)
  {
    for (Iterator it = extensions.iterator(); it.hasNext(); )
    {
      Object ext = it.next();
      if (ext instanceof SOAPAddress)
        return ((SOAPAddress) ext).getLocationURI();
    }
    return null;
  }

  private static String quote(String s)
  {
    StringBuffer buf = new StringBuffer("\"");
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c == '"' || c == '\\')
        buf.append('\\');
      buf.append(c);
    }
    return buf.append('"').toString();
  }
}
