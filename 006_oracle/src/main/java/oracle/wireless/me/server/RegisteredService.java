/*
 * Describes one repository service by its namespace and name, and writes Java source for a client
 * stub of it. Every getter reads Repository afresh, so a stub reflects the repository as it stands
 * at generation time. generateNamedStub writes the class header and constructor. writeOperation
 * then adds one method per operation, mapping argument and result types onto the Vectors, wrapper
 * objects and strings that J2MEServiceDispatcher exchanges.
 */
package oracle.wireless.me.server;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * A service of the repository, read through Repository. Generates the source of the J2ME client
 * stub: a class extending oracle.wireless.me.core.Service (017) with one method per operation that
 * sends the call through the proxy and converts the result.
 */
public class RegisteredService
{
  private String serviceName;
  private String namespace;

  /**
   * Only the two keys are held; everything else is looked up in Repository by them.
   */
  RegisteredService(String serviceName, String namespace)
  {
    this.serviceName = serviceName;
    this.namespace = namespace;
  }

  public String getServiceName()
  {
    return serviceName;
  }

  public String getNamespace()
  {
    return namespace;
  }

  public String getClassName()
  {
    return Repository.getInstance().getClassName(namespace, serviceName);
  }

  public String getClassPath()
  {
    return Repository.getInstance().getClassPath(namespace, serviceName);
  }

  public String getRegisteredWith()
  {
    return Repository.getInstance().getRegisteredWith(namespace, serviceName);
  }

  public Vector getOperationNames()
  {
    return Repository.getInstance().getOperationNames(namespace, serviceName);
  }

  public Vector getInputTypes(String operation)
  {
    return Repository.getInstance().getInputTypes(namespace, serviceName, operation);
  }

  public String getOutputType(String operation)
  {
    return Repository.getInstance().getOutputType(namespace, serviceName, operation);
  }

  public String getGeneratedStubClassName()
  {
    return serviceName + "Stub";
  }

  /**
   * Writes <code>dir/Name.java</code>, a stub whose constructor takes the URL of the proxy
   * servlet. A stub name "pkg.Name" puts the class in package pkg.
   */
  public void generateNamedStub(String dir, String stubName) throws IOException
  {
    // Example: "pkg.Name" gives dot 3, package "pkg" and class name "Name", written to Name.java.
    int dot = stubName.lastIndexOf('.');
    String packageName = dot < 0 ? null : stubName.substring(0, dot);
    // With no dot, dot is -1, so the whole name is kept and no package line is written.
    stubName = stubName.substring(dot + 1);
    File file = new File(dir, stubName + ".java");
    PrintWriter out = new PrintWriter(new FileWriter(file));
    try
    {
      if (packageName != null)
      {
        out.println("package " + packageName + ";");
        out.println();
      }
      out.println("import java.util.Date;");
      out.println("import java.util.Hashtable;");
      out.println("import java.util.Vector;");
      out.println();
      out.println("import oracle.wireless.me.core.Service;");
      out.println("import oracle.wireless.me.core.ServiceException;");
      out.println("import oracle.wireless.me.core.XmlRpcException;");
      out.println();
      out.println("/**");
      out.println(" * J2ME client stub of service " + serviceName + " in namespace " + namespace
                  + " of the J2ME proxy server.");
      out.println(" */");
      out.println("public class " + stubName + " extends Service");
      out.println("{");
      out.println("  public " + stubName + "(String proxyUrl)");
      out.println("  {");
      out.println("    super(proxyUrl, \"" + namespace + "\", \"" + serviceName + "\");");
      out.println("  }");
      Vector operations = getOperationNames();
      for (int i = 0; i < operations.size(); i++)
        writeOperation(out, (String) operations.elementAt(i));
      out.println("}");
    }
    finally
    {
      out.close();
    }
    // PrintWriter does not throw on write failures, so checkError after close is how a failed
    // write surfaces, with the file path as the message.
    if (out.checkError())
      throw new IOException(file.getPath());
  }

  private void writeOperation(PrintWriter out, String operation)
  {
    Vector inputs = getInputTypes(operation);
    String output = getOutputType(operation);
    StringBuffer signature = new StringBuffer();
    for (int i = 0; i < inputs.size(); i++)
    {
      if (i > 0)
        signature.append(", ");
      // Parameters are named by position, so inputs [int, String] give "int param0, String
      // param1".
      signature.append(inputs.elementAt(i)).append(" param").append(i);
    }
    out.println();
    out.println("  public " + output + " " + operation + "(" + signature + ")");
    out.println("    throws ServiceException, XmlRpcException");
    out.println("  {");
    out.println("    Vector params = new Vector();");
    for (int i = 0; i < inputs.size(); i++)
    {
      String type = (String) inputs.elementAt(i);
      String param = "param" + i;
      // int and boolean are wrapped because a Vector holds only objects. Arrays go through
      // toVector, the form that the dispatcher's toParameter turns back into an array.
      if (type.equals("int"))
        param = "new Integer(" + param + ")";
      else if (type.equals("boolean"))
        param = "new Boolean(" + param + ")";
      else if (type.endsWith("[]"))
        param = "toVector(" + param + ")";
      out.println("    params.addElement(" + param + ");");
    }
    String call = "invoke(\"" + operation + "\", params)";
    // The result cases mirror the dispatcher's toResult: arrays come back as Vectors, and float
    // and double come back as strings and are parsed. Any other type is a plain cast.
    if (output.equals("void"))
      out.println("    " + call + ";");
    else if (output.equals("int"))
      out.println("    return ((Integer) " + call + ").intValue();");
    else if (output.equals("boolean"))
      out.println("    return ((Boolean) " + call + ").booleanValue();");
    else if (output.equals("int[]"))
      out.println("    return toIntArray((Vector) " + call + ");");
    else if (output.equals("boolean[]"))
      out.println("    return toBooleanArray((Vector) " + call + ");");
    else if (output.endsWith("[]"))
    {
      // Example: "String[]" gives element "String"; the generated code sizes a new array to the
      // Vector and copies into it.
      String element = output.substring(0, output.length() - 2);
      out.println("    Vector result = (Vector) " + call + ";");
      out.println("    " + output + " array = new " + element + "[result.size()];");
      out.println("    result.copyInto(array);");
      out.println("    return array;");
    }
    else if (output.equals("float"))
      out.println("    return Float.parseFloat(" + call + ".toString());");
    else if (output.equals("double"))
      out.println("    return Double.parseDouble(" + call + ".toString());");
    else
      out.println("    return (" + output + ") " + call + ";");
    out.println("  }");
  }
}
