package oracle.wireless.me.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import oracle.wsdl.WSDLDocument;
import oracle.wsdl.toolkit.ProxyGenerator;

/**
 * <code>RegistrationManager</code> processes a Java class or
 * a <A target=external href=
 * "http://www.w3.org/TR/wsdl">WSDL</A>
 * file to create a server-side proxy that mediates between the J2ME client
 * and the back-end service.  Once a service is registered, proxy stubs for the
 * service methods can be generated for a J2ME client application to use.
 *
 * <P>
 * A method is registered only if it is a public method declared by the service
 * class and all of its parameter and return types are supported: <code>
 * void, int, java.lang.Integer, int[], Integer[], java.lang.String, String[],
 * boolean, java.lang.Boolean, boolean[], Boolean[], java.util.Date, Date[],
 * java.util.Vector, java.util.Hashtable</code>.  Return values of type
 * <code>float, double, java.lang.Float</code> and <code>java.lang.Double</code>
 * are registered as <code>String</code>.  Methods that cannot be registered
 * are logged and skipped.
 *
 * <P>
 * Namespaces may contain only letters, digits and underscores.
 */
public class RegistrationManager
{
  /**
   * Shared instance, created lazily by getInstance; the constructor is private, so getInstance is
   * the only way to obtain one.
   */
  private static volatile RegistrationManager instance = null;

  static String RELOAD_EVENT = "reload";
  static String DELETE_EVENT = "delete";
  static final String SERVICE_SUFFIX = "Proxy";
  static final String  WSDL  = "WSDL";
  static final String  CLASS = "CLASS";
  static final String NO_SERVICE = "ORA_NO_SERVICE";

  private Hashtable commonSoapMethods = null;
  private Hashtable supportTypes      = null;

  private String wsdlDir      = null;
  private String classDir     = null;
  private String stageDir     = null;

/**
 * Returns the registration manager classDir
 */

  String getClassDir()
  {
    return classDir;
  }
  /**
   * Returns the registration manager stageDir
   */

  String getStageDir()
  {
    return stageDir;
  }
//----------------------------------- For WSDL Support ------------------------------------------
  /**
   * Returns the original WSDL from the registration directory
   * regService <code>RegisteredService</code> already-registered service
   */

  private String getWSDL(RegisteredService regService) throws ServiceRegistrationException
  {
      // Reads <wsdlDir>/<serviceName>.wsdl. Lines are joined without their line breaks, so the
      // result is a single line, and failures become code -8.
      BufferedReader reader = null;
      String serviceName = regService.getServiceName();

      try
      {
        String wsdlFile = wsdlDir+J2MEUtil.FILE_SEPARATOR+serviceName+".wsdl";

        reader = new BufferedReader(new FileReader(wsdlFile));

        StringBuffer buf = new StringBuffer();
        String line;

        while ((line = reader.readLine()) != null)
          buf.append(line);

        return buf.toString();
      }
      catch (Exception ex)
      {
        J2MEProxyServerLog.getInstance().LogException2("RegistrationManager", "getWSDL", ex);
        if (ex instanceof ServiceRegistrationException)
        {
          ex.fillInStackTrace();
          throw (ServiceRegistrationException)ex;
        }
        else
        {
          ServiceRegistrationException sre = new ServiceRegistrationException(ex, -8);
          sre.fillInStackTrace();
          throw sre;
        }
      }
      finally
      {
        if (reader != null)
        {
          try
          {
            reader.close();
          }
          catch (Exception e) {}
          reader = null;
        }
      }
  }

  /**
   * Accepts any open invocation interface, such as a Web service,
   * and creates server-side proxy stubs for a J2ME client.
   * If no namespace is provided, the services are registered in the "DEFAULT"
   * namespace.  This method registers all SOAP/RPC operations declared in a
   * WSDL file so they can be called from a client method. Note that if an
   * operation's input or output message type is not supported, the operation
   * is not registered.
   */

  public RegisteredService[] registerWSDL(URL wsdlUrl)
    throws ServiceRegistrationException
  {
    return registerWSDL(wsdlUrl, null);
  }

  /**
   * Accepts any open invocation interface, such as a Web service,
   * and creates server-side proxy stubs for a J2ME client.
   * Use this method when you need to register services in a specific namespace.
   */

  public RegisteredService[] registerWSDL(URL wsdlUrl, String namespace)
    throws ServiceRegistrationException
  {
    try
    {
      // create WSDL document object and pass it in to registerWSDL that works with a document
      WSDLDocument wsdlDoc = new WSDLDocument(wsdlUrl);
      return registerWSDL(wsdlDoc, namespace);
    }
    catch(Exception e)
    {
      J2MEProxyServerLog.getInstance().LogException2("RegistrationManager",
                                                     "registerWSDL", e);
      e.printStackTrace(System.err);
      if (e instanceof ServiceRegistrationException)
      {
        e.fillInStackTrace();
        throw (ServiceRegistrationException)e;
      }
      else
      {
        ServiceRegistrationException se = new ServiceRegistrationException(e, -3);
        se.fillInStackTrace();
        throw se;
      }
    }
  }

  /**
   * Accepts any open invocation interface, such as a Web service,
   * and creates server-side proxy stubs for a J2ME client.
   * If no namespace is provided, the services are registered in the "DEFAULT"
   * namespace.  This method registers all SOAP/RPC operations declared in a
   * WSDL file so they can be called from a client method. Note that if an
   * operation's input or output message type is not supported, the operation
   * is not registered.
   */

  public RegisteredService[] registerWSDL(Reader wsdlDocReader)
    throws ServiceRegistrationException
  {
    return registerWSDL(wsdlDocReader, null);
  }

  /**
   * Accepts any open invocation interface, such as a Web service,
   * and creates server-side proxy stubs for a J2ME client.
   * Use this method when you need to register services in a specific namespace.
   */

  public RegisteredService[] registerWSDL(Reader wsdlDocReader, String namespace)
    throws ServiceRegistrationException
  {
    try
    {
      // create WSDL document object and pass it in to registerWSDL that works with a document
      WSDLDocument wsdlDoc = new WSDLDocument(wsdlDocReader);
      return registerWSDL(wsdlDoc, namespace);
    }
    catch(Exception e)
    {
      J2MEProxyServerLog.getInstance().LogException2("RegistrationManager",
                                                     "registerWSDL", e);
      e.printStackTrace(System.err);
      if (e instanceof ServiceRegistrationException)
      {
        e.fillInStackTrace();
        throw (ServiceRegistrationException)e;
      }
      else
      {
        ServiceRegistrationException se = new ServiceRegistrationException(e, -3);
        se.fillInStackTrace();
        throw se;
      }
    }
  }

  /**
   * Accepts any open invocation interface, such as a Web service,
   * and creates server-side proxy stubs for a J2ME client.
   * Use this method when you need to register services in a specific namespace.
   */

  private RegisteredService[] registerWSDL(WSDLDocument wsdlDoc, String namespace)
    throws ServiceRegistrationException
  {
    RegisteredService regServ = null;
    String serviceName = null;
    String javaFile = null;
    String nsStageDir = null;
    String nsClassDir = null;
    File nsStageDirFile = null;
    File nsClassDirFile = null;
    Vector allFiles = new Vector();

    try
    {
      ProxyGenerator gen = new ProxyGenerator(wsdlDoc);

      // The generator is driven by the raw WSDL service names. The dotted-to-capitalized form from
      // convertName is applied only after generation, for the repository and the notification.
      String serviceNames[] = getServiceNames(wsdlDoc, false);
      Vector retVec = new Vector();

      ModeSupport ms = J2MEUtil.getModeSupportObject();

      // A null or blank namespace maps to "DEFAULT", which uses the base stage and class
      // directories. Any other namespace must pass checkValidNamespace and gets its own
      // subdirectory under each.
      if (namespace == null || namespace.trim().length() < 1)
        namespace = "DEFAULT";
      else if (!checkValidNamespace(namespace))
      {
        throw new ServiceRegistrationException(
        J2MEUtil.messages.getString("invalid.namespace.characters"), -13);
      }

      if (namespace.equals("DEFAULT"))
      {
        nsStageDir = stageDir;
        nsClassDir = classDir;

        nsStageDirFile = createDir(nsStageDir);
        nsClassDirFile = createDir(nsClassDir);

        if (nsStageDirFile == null)
        {
          throw new ServiceRegistrationException(J2MEUtil.messages.getString(
          "directory.not.found.colon").concat(" ").concat(nsStageDir), -12);
        }

        if (nsClassDirFile == null)
        {
          throw new ServiceRegistrationException(J2MEUtil.messages.getString(
          "directory.not.found.colon").concat(" ").concat(nsClassDir), -12);
        }
      }
      else
      {
        nsStageDirFile = createNamespaceDir(stageDir, namespace);

        if (nsStageDirFile != null)
        {
          nsStageDir = nsStageDirFile.getAbsolutePath();
        }
        else
        {
          String error1 = J2MEUtil.messages.getString(
          "namespace.dir.create.failed.colon");
          String error2 = J2MEUtil.messages.getString("parent.directory.colon");

          String errorMsg = error1.concat(" ").concat(namespace).concat(" ").
          concat(error2).concat(" ").concat(stageDir);

          throw new ServiceRegistrationException(errorMsg, -12);
        }

        nsClassDirFile = createNamespaceDir(classDir, namespace);

        if (nsClassDirFile != null)
        {
          nsClassDir = nsClassDirFile.getAbsolutePath();
        }
        else
        {
          String error1 = J2MEUtil.messages.getString(
          "namespace.dir.create.failed.colon");
          String error2 = J2MEUtil.messages.getString("parent.directory.colon");

          String errorMsg = error1.concat(" ").concat(namespace).concat(" ").
          concat(error2).concat(" ").concat(classDir);

          throw new ServiceRegistrationException(errorMsg, -12);
        }
      }

      String classDirUrl = nsClassDir.replace('\\', '/');
      // The trailing "/" makes URLClassLoader treat the URL as a directory of classes rather than
      // a jar. Backslashes are turned into '/' first so a Windows path forms a file URL, e.g.
      // "C:\j2me\classes" gives "file:C:/j2me/classes/".
      String genUrl = ("file:" + classDirUrl + "/");

      String pathSeperator = System.getProperty("path.separator");

      String javaClassPath = System.getProperty("java.class.path");

      // Generate java proxies
      for (int indx = 0;indx < serviceNames.length;indx++)
      {
        serviceName = serviceNames[indx];

        // generate java proxy and compile the proxy with the javac compiler
        gen.generateJavaProxy(serviceName, nsStageDir, null, false);

        // Only classNames, the result of correctClassNames, is used after this point. A renamed
        // source file no longer exists under its generated name.
        Vector genClassNames = gen.getGeneratedClassNames();

        // check for generated class names that are not Java identifiers.
        Vector classNames = correctClassNames(genClassNames, nsStageDir);

        // Converted only after generateJavaProxy, which needs the name as it appears in the WSDL;
        // e.g. "stock.quote" becomes "StockQuote" here.
        serviceName = convertName(serviceName);

        // sanity check: if no class was generated, return exception

        if (classNames == null || classNames.size() == 0)
        {
          throw new ServiceRegistrationException(
            J2MEUtil.messages.getString("wsdl.no.class.gen"), -3);
        }

        // Names are recorded before compiling so the catch block can also remove this service's
        // .java and .class files. allFiles spans every service in the document, so a failure on a
        // later service also deletes the files of services processed earlier in this call.
        allFiles.addAll(classNames);

        // add namespace stage directory to classpath
        String classPath = javaClassPath;

        if (classPath == null)
          classPath = new String();

        if (!classPath.endsWith(pathSeperator))
          classPath = classPath.concat(pathSeperator);

        // The namespace stage directory is appended so each generated class can resolve the others
        // generated beside it. A null class path becomes the empty string, which then gets a
        // leading separator, e.g. ":/stage/NS" when the separator is ':'.
        classPath = classPath.concat(nsStageDir);

        // One argument array serves every file; only slot 5, the source path, changes per compile.
        // Output goes with -d to the stage directory, and the .class is then copied to the class
        // directory.
        String [] compileArgs = new String[6];

        compileArgs[0] = "-nowarn";
        compileArgs[1] = "-classpath";
        compileArgs[2] = classPath;
        compileArgs[3] = "-d";
        compileArgs[4] = nsStageDir;

        for (int i=0; i < classNames.size(); i++)
        {
          // javaFile is a small file name (not full path)
          javaFile = (String)classNames.elementAt(i);

          // A name that correctClassNames could not turn into a Java identifier stops the whole
          // registration with code -11, before any path is built from it.
          if (!checkValidJavaName(javaFile))
          {
            throw new ServiceRegistrationException(
            J2MEUtil.messages.getString("invalid.class.name.colon").concat(" ").
            concat(javaFile), -11);
          }

          compileArgs[5] = nsStageDir +
                           J2MEUtil.FILE_SEPARATOR +
                           javaFile + ".java" ;

          // Compiler messages are buffered in memory and shown only on failure. When the compiler
          // printed nothing, the exception names the source file instead.
          ByteArrayOutputStream baos = new ByteArrayOutputStream();

          boolean compOK = javax.tools.ToolProvider.getSystemJavaCompiler().run(null, baos, baos, compileArgs) == 0;

          BufferedReader procout =
          new BufferedReader(new InputStreamReader(
          new ByteArrayInputStream(baos.toByteArray())));

          StringBuffer errors = new StringBuffer();

          if (!compOK)
          {
            System.err.println("[J2MEProxyServer] " +
            J2MEUtil.messages.getString("error.uc.colon").concat(" ") +
            J2MEUtil.messages.getString("compilation.failed"));

            String line;
            while ((line = procout.readLine()) != null)
            {
              errors.append(line + "\n");
            }

            if (errors.length() > 0)
            {
              throw new ServiceRegistrationException(errors.toString(), -3);
            }
            else
            {
              throw new ServiceRegistrationException(
              J2MEUtil.messages.getString("compilation.failed.colon").
              concat(" ").concat(javaFile), -3);
            }
          }

          // copy the compiled class from the stage directory to the class directory
          byte[] buf = new byte[1024];
          int length;
          // Copies the class file of exactly this name from the stage directory into the namespace
          // class directory, overwriting any earlier copy.
          BufferedInputStream in = null;
          BufferedOutputStream out = null;
          try
          {
            in = new BufferedInputStream(
                     new FileInputStream(nsStageDir +
                                         J2MEUtil.FILE_SEPARATOR +
                                         javaFile + ".class"));
            out = new BufferedOutputStream(
                     new FileOutputStream(nsClassDir +
                                          J2MEUtil.FILE_SEPARATOR +
                                          javaFile + ".class"));

            while ( in != null &&
                    (length = in.read(buf)) != -1)
            {
              out.write(buf, 0, length);
            }

            out.flush();
          }
          finally
          {
            // Both streams are closed here, ignoring close errors, so a failed copy leaves no open
            // handle. The failure itself still reaches the outer catch.
            if (in != null)
            {
              try{in.close();}catch(Exception e1){}
              in = null;
            }
            if (out != null)
            {
              try{out.close();}catch(Exception e2){}
              out = null;
            }
          }
        }

        // Write repository entries
        // - add entries for the service proxy classes first
        for (int i=0; i < classNames.size(); i++)
        {
          javaFile = (String)classNames.elementAt(i);

          // A class counts as the service proxy when the text before its last "Proxy" equals the
          // converted service name, e.g. "StockQuoteProxy" for service "StockQuote". These entries
          // are written first, before the helper classes.
          int proxyIndex = javaFile.lastIndexOf(this.SERVICE_SUFFIX);

          if (proxyIndex != -1 && serviceName.equals(javaFile.substring(0,proxyIndex)))
          {
            this.writeRepository(serviceName, genUrl, javaFile,
                                       this.WSDL, namespace);
          }
        }
        // - register the remaining generated classes without a service
        for (int i=0; i < classNames.size(); i++)
        {
          javaFile = (String)classNames.elementAt(i);
          int proxyIndex = javaFile.lastIndexOf(this.SERVICE_SUFFIX);

          // This test is the exact negation of the one above, so every generated class is written
          // to the repository exactly once.
          if (proxyIndex == -1 || !serviceName.equals(javaFile.substring(0,proxyIndex)))
          {
            // Non-proxy classes are written under NO_SERVICE plus the service name.
            // writeRepository sees that prefix, skips loading and introspecting the class, and
            // hands an empty repository buffer to ModeSupport, so helper classes are recorded
            // without operations.
            this.writeRepository(this.NO_SERVICE+serviceName, genUrl, javaFile,
                                       this.WSDL, namespace);
          }
        }

        // The proxy is told to reload only after all repository entries of this service are
        // written.
        ms.notifyProxy(RELOAD_EVENT, serviceName, namespace);

        regServ = ms.createRegisteredService(serviceName, namespace);

        retVec.addElement(regServ);
      }

      RegisteredService retArr[] = new RegisteredService[retVec.size()];
      retVec.copyInto(retArr);

      // Cleanup runs only on success; the catch block below deletes the files itself.
      ms.cleanupWSDLRegistration(nsStageDirFile, nsClassDirFile, allFiles);

      return retArr;
    }
    catch(Exception e)
    {
      // deleteFiles ignores a null directory, which covers failures before the namespace
      // directories were created.
      J2MEProxyServerLog.getInstance().LogException2("RegistrationManager",
                                                     "registerWSDL", e);

      // delete newly created .java and .class files
      deleteFiles(nsStageDirFile, allFiles, ".java");
      deleteFiles(nsStageDirFile, allFiles, ".class");
      deleteFiles(nsClassDirFile, allFiles, ".class");

      if (e instanceof ServiceRegistrationException)
      {
        e.fillInStackTrace();
        throw (ServiceRegistrationException)e;
      }
      else
      {
        ServiceRegistrationException se = new ServiceRegistrationException(e, -3);
        se.fillInStackTrace();
        throw se;
      }
    }
  }

  /**
   * Corrects any class names in the Vector of class names (genClassNames) by calling correctClassFile() if the specified class name
   * is not a Java identifier.
   */

  private Vector correctClassNames(Vector genClassNames, String nsStageDir)
  {
    // Keeps input order and size: each name maps to exactly one output name. An invalid name is
    // replaced only when its converted form is a Java identifier and the source file was
    // rewritten. Otherwise the original is kept, and registerWSDL later rejects it with code -11.
    Vector retVec = new Vector();

    for (int i=0;i<genClassNames.size();i++)
    {
      String javaName = (String)genClassNames.elementAt(i);

      if (!checkValidJavaName(javaName))
      {
        String newJavaName = convertName(javaName);

        if (checkValidJavaName(newJavaName))
        {
          // good new class name, now open the .java file to correct
          // references enumerated in the class file

          boolean corrected = correctClassFile(javaName, newJavaName, nsStageDir);

          if (corrected)
            retVec.addElement(newJavaName);
          else
            retVec.addElement(javaName);
        }
        else
        {
          retVec.addElement(javaName); // add original, something that was generated
        }
      }
      else
      {
        // original name is acceptable
        retVec.addElement(javaName);
      }
    }

    return retVec;
  }

  /**
   * Corrects internal references in a generated Java source file and writes it
   * under the new class name, removing the original file.
   */

  private boolean correctClassFile(String javaName, String newJavaName, String directory)
  {
    BufferedReader in = null;
    PrintWriter out = null;
    File inFile = null;
    File outFile = null;
    try
    {
      // Returns false, writing nothing, when no source file exists under the old name.
      inFile = new File(directory + J2MEUtil.FILE_SEPARATOR + javaName + ".java");

      if (!inFile.exists())
        return false;

      outFile = new File(directory + J2MEUtil.FILE_SEPARATOR + newJavaName + ".java");

      in = new BufferedReader(new FileReader(inFile));
      out = new PrintWriter(new BufferedWriter(new FileWriter(outFile)));
      String inLine = null;

      // Every occurrence of the old name is replaced as plain text, including inside longer
      // identifiers or string literals. Line endings become the platform separator written by
      // println.
      while ((inLine = in.readLine()) != null)
      {
         String outLine = replace(inLine, javaName, newJavaName);
         out.println(outLine);
      }

      // Both files are closed before the delete, so the old file is not held open while it is
      // removed.
      in.close();
      in = null;

      out.close();
      out = null;

      try
      {
        // A failed delete is only logged; the method still returns true because the renamed file
        // is in place.
        boolean deleted = inFile.delete();

        if (!deleted)
        {
          // log a message that an old .java file was not removed

          J2MEProxyServerLog.getInstance().LogError("RegistrationManager", "correctedClassFile",
            J2MEUtil.messages.getString("file.delete.failed.colon").concat(" ").concat(inFile.getAbsolutePath()));
        }
      }
      catch (Exception e)
      {
        // log a message that an old .java file was not removed

        J2MEProxyServerLog.getInstance().LogException2("RegistrationManager", "correctedClassFile", e);
      }

      return true;
    }
    catch(Exception e)
    {
      // log exception and return error
      J2MEProxyServerLog.getInstance().LogException2("RegistrationManager",
                                                     "correctedClassFile", e);
      return false;
    }
    finally
    {
      if (in != null)
      {
        try{in.close();}catch(Exception e){}
      }
      if (out != null)
      {
        try{out.close();}catch(Exception e){}
      }
    }
  }

  /**
   * Replaces all non-overlapping occurrences from left to right, e.g. replace("aXbX", "X", "YY")
   * gives "aYYbYY". pattern must be non-empty: an empty pattern is found at s every time, and s
   * never advances.
   */
  private String replace(String str, String pattern, String replace)
  {
    int s = 0;
    int e = 0;
    StringBuffer result = new StringBuffer();

    while ((e = str.indexOf(pattern, s)) >= 0)
    {
      result.append(str.substring(s, e));
      result.append(replace);
      s = e+pattern.length();
    }
    result.append(str.substring(s));
    return result.toString();
  }

  /**
   * Converts the specified class name by capitalizing the first character of each token separated by '.'
   */

  private String convertName(String sourceName)
  {

    // A name without a dot is returned unchanged, not even capitalized; e.g. "stock" stays
    // "stock".
    int testIndex = sourceName.indexOf(".");

    if (testIndex == -1)
    {
      return sourceName;
    }

    java.util.StringTokenizer strTok =
    new java.util.StringTokenizer(sourceName, ".");

    StringBuffer strBuf = new StringBuffer();

    // Dots are dropped, and each trimmed, non-empty token gets an upper-case first letter; e.g.
    // "stock.quote" gives "StockQuote" and "a..b" gives "AB".
    while (strTok.hasMoreElements())
    {
      String token = strTok.nextToken().trim();

      if (token.length() > 0)
      {
        String firstLetter = token.substring(0,1);
        String nextLetters;

        if (token.length() > 1)
        {
          nextLetters = token.substring(1);
        }
        else
        {
          nextLetters = "";
        }

        //Converting to upper case
        firstLetter = firstLetter.toUpperCase();

        strBuf.append(firstLetter).append(nextLetters);
      }
    }

    return strBuf.toString();
  }

  /**
   * Registers the specified Java class, loaded from the given classpath, in the
   * "DEFAULT" namespace and creates a server-side proxy for it.
   * The public methods declared by the class whose parameter and return types
   * are supported are registered.
   */

  public RegisteredService registerClass(String classpath, String className)
    throws ServiceRegistrationException
  {
    return registerClass(classpath, className, null);
  }

  /**
   * Registers the specified Java class, loaded from the given classpath, and
   * creates a server-side proxy for it.
   * Use this method to register classes in a specific namespace.
   * The public methods declared by the class whose parameter and return types
   * are supported are registered.
   */

  public RegisteredService registerClass(String classpath, String className, String namespace)
    throws ServiceRegistrationException
  {
    PrintWriter writer = null;
    String serviceName = null;

    // Namespace validation runs before the try block, so an invalid namespace throws code -13
    // without being logged.
    if (namespace == null || namespace.trim().length() < 1)
      namespace = "DEFAULT";
    else if (!checkValidNamespace(namespace))
    {
      throw new ServiceRegistrationException(
      J2MEUtil.messages.getString("invalid.namespace.characters"), -13);
    }

    try
    {
      // The service name is the simple class name, e.g. "pkg.EmplImpl" gives "EmplImpl". Classes
      // with the same simple name in different packages therefore get the same service name.
      int dotIndex = className.lastIndexOf('.');

      if (dotIndex < 0)
      {
        // className containes no dots - example "EmplImpl"
        serviceName = className;
      }
      else
      {
        // className is fully-qualified - example "packagename.EmplImpl"
        // find last dot in classname
        serviceName = className.substring(dotIndex + 1);
      }

      // No files are copied in this form. The classpath string is stored as given, and
      // writeRepository uses it to load the class.
      this.writeRepository(serviceName, classpath, className,
                                 this.CLASS, namespace);

      ModeSupport ms = J2MEUtil.getModeSupportObject();

      // classpath is actually URL to class
      ms.notifyProxy(RELOAD_EVENT, serviceName, namespace);

      return ms.createRegisteredService(serviceName, namespace);
    } // end try
    catch(Exception e)
    {
      J2MEProxyServerLog.getInstance().LogException2("RegistrationManager",
                                                     "registerClass", e);
      if (e instanceof ServiceRegistrationException)
      {
        e.fillInStackTrace();
        throw (ServiceRegistrationException)e;
      }
      else
      {
        ServiceRegistrationException se =
        new ServiceRegistrationException(e);
        se.fillInStackTrace();
        throw se;
      }
    }
    finally
    {
      if (writer != null)
      {
        try
        {
          writer.close();
        }
        catch(Exception e) {}
      }
    }
  }

  /**
   * Stores a jar file containing Java class files and registers the specified
   * class from it in the "DEFAULT" namespace, creating a server-side proxy.
   * The public methods declared by the class whose parameter and return types
   * are supported are registered.
   */

  public RegisteredService registerClass(InputStream jarFile, String jarName, String className)
    throws ServiceRegistrationException
  {
    return registerClass(jarFile, jarName, className, null);
  }


  /**
   * Stores a jar file containing Java class files and registers the specified
   * class from it, creating a server-side proxy.
   * Use this method to register classes in a specific namespace.
   * The public methods declared by the class whose parameter and return types
   * are supported are registered.
   */

  public RegisteredService registerClass(InputStream jarFile, String jarName, String className, String namespace)
    throws ServiceRegistrationException
  {
    String serviceName = null;

    BufferedOutputStream bos = null;
    String jarFileName = null;
    Vector allFiles = new Vector();
    File nsClassDirFile = null;
    String nsClassDir = null;

    if (namespace == null || namespace.trim().length() < 1)
      namespace = "DEFAULT";
    else if (!checkValidNamespace(namespace))
    {
      throw new ServiceRegistrationException(
      J2MEUtil.messages.getString("invalid.namespace.characters"), -13);
    }

    try
    {
      int dotIndex = className.lastIndexOf('.');

      if (dotIndex < 0)
      {
        // className containes no dots - example "EmplImpl"
        serviceName = className;
      }
      else
      {
        // className is fully-qualified - example "packagename.EmplImpl"
        // find last dot in classname
        serviceName = className.substring(dotIndex + 1);
      }

      if (namespace.equals("DEFAULT"))
      {
        nsClassDir = classDir;

        nsClassDirFile = createDir(nsClassDir);

        if (nsClassDirFile == null)
        {
          throw new ServiceRegistrationException(J2MEUtil.messages.getString(
          "directory.not.found.colon").concat(" ").concat(nsClassDir), -12);
        }
      }
      else
      {
        nsClassDirFile = createNamespaceDir(classDir, namespace);

        if (nsClassDirFile != null)
        {
          nsClassDir = nsClassDirFile.getAbsolutePath();
        }
        else
        {
          String error1 = J2MEUtil.messages.getString(
          "namespace.dir.create.failed.colon");
          String error2 = J2MEUtil.messages.getString("parent.directory.colon");

          String errorMsg = error1.concat(" ").concat(namespace).concat(" ").
          concat(error2).concat(" ").concat(classDir);

          throw new ServiceRegistrationException(errorMsg, -12);
        }
      }

      // write the jar to disk
      if (!jarName.endsWith(".zip") && !jarName.endsWith(".jar"))
        jarName = jarName.concat(".jar");

      // By now jarName ends in ".zip" or ".jar"; any other name got ".jar" appended, e.g. "emp"
      // became "emp.jar".
      jarFileName = nsClassDir.concat(J2MEUtil.FILE_SEPARATOR).concat(jarName);

      // Canonical paths resolve ".." and links. A jar name such as "../x.jar", which would land
      // outside the namespace class directory, is refused before anything is written.
      if (!isInsideDir(nsClassDirFile, new File(jarFileName)))
      {
        throw new IllegalArgumentException(jarName);
      }

      // The jar is written to a file of this name, replacing any existing one. The caller owns
      // jarFile: it is read to the end but never closed here.
      int bufSize = 512;

      // open a buffered stream
      bos = new BufferedOutputStream(
      new FileOutputStream(jarFileName, false), bufSize);

      int bytesRead = 0;
      byte []byteBuf = new byte[bufSize];

      while ( ( bytesRead = jarFile.read(byteBuf)) != -1)
      {
        bos.write(byteBuf, 0, bytesRead);
      }

      bos.flush();
      // Closed and nulled here so the finally block does not close it again, and so the jar is
      // complete before the class loader reads it.
      bos.close();
      bos = null;

      // From this point on, a failure deletes the written jar. deleteFiles gets null as the
      // extension because the name already carries one.
      allFiles.add(jarName);

      // classpath is actually URL to class
      String jarFileUrl = jarFileName.replace('\\','/');
      // e.g. "C:\ns\emp.jar" becomes "file:C:/ns/emp.jar". With no trailing "/", URLClassLoader
      // reads the URL as a jar.
      jarFileUrl = "file:" + jarFileUrl;

      // write the classpath to disk
      this.writeRepository(serviceName, jarFileUrl, className,
                                 this.CLASS, namespace);

      ModeSupport ms = J2MEUtil.getModeSupportObject();

      ms.notifyProxy(RELOAD_EVENT, serviceName, namespace);

      RegisteredService regServ = ms.createRegisteredService(serviceName, namespace);

      ms.cleanupClassRegistration(nsClassDirFile, allFiles);

      return regServ;
    } // end try
    catch(Exception e)
    {
      J2MEProxyServerLog.getInstance().LogException2("RegistrationManager",
                                                     "registerClass", e);

      // delete the newly written jar file
      deleteFiles(nsClassDirFile, allFiles, null);

      if (e instanceof ServiceRegistrationException)
      {
        e.fillInStackTrace();
        throw (ServiceRegistrationException)e;
      }
      else
      {
        ServiceRegistrationException se =
        new ServiceRegistrationException(e);
        se.fillInStackTrace();
        throw se;
      }
    }
    finally
    {
      if (bos != null)
      {
        try{bos.close();}catch(Exception e){}
      }
    }
  }

  /**
   * The directory path gets a trailing separator before the prefix test, so "/a/classes2/x.jar" is
   * not taken as inside "/a/classes".
   */
  static boolean isInsideDir(File dir, File file) throws IOException
  {
    String dirPath = dir.getCanonicalPath();
    if (!dirPath.endsWith(File.separator))
      dirPath = dirPath.concat(File.separator);
    return file.getCanonicalPath().startsWith(dirPath);
  }

  /**
   * Returns null when either argument is null; otherwise creates the single directory formed by
   * dir plus the namespace.
   */
  File createNamespaceDir(String dir, String namespace)
  {
    if (dir != null && namespace != null)
    {
      if (!dir.endsWith("/") || !dir.endsWith("\\"))
        dir = dir.concat(J2MEUtil.FILE_SEPARATOR);
    }
    else
    {
      return null;
    }

    return createDir(dir + namespace);
  }

  /**
   * Synchronized, so concurrent registrations take turns; the second caller finds the directory
   * already there. Missing parent directories are created too (a fresh server home has none). An
   * existing non-directory yields null, as does any failure, and callers report that with code
   * -12.
   */
  synchronized File createDir(String dir)
  {
    if (dir == null)
      return null;

    try
    {
      File dirFile = new File(dir);

      if (dirFile.exists() && dirFile.isDirectory())
        return dirFile;
      else if (dirFile.exists() && !dirFile.isDirectory())
        return null;

      boolean madeDir = dirFile.mkdirs();

      if (madeDir)
        return dirFile;
      else
        return null;
    }
    catch(Exception e)
    {
      J2MEProxyServerLog.getInstance().LogException2("RegistrationManager",
                                                     "createDir", e);
      e.printStackTrace(System.err);
      return null;
    }
  }


  /**
   * Builds the service metadata text handed to ModeSupport.writeRepository. For a real service the
   * class is loaded, and its eligible methods become operation entries. For names starting with
   * NO_SERVICE, the buffer stays empty.
   */
  private void writeRepository(String serviceName, String classpath, String className, 
                               String registeredWith, String namespace) 
                               throws ServiceRegistrationException
  {
    Class client = null;
    URLClassLoader classloader = null;
    StringBuffer repository = new StringBuffer();

    Method[] publicMethods;
    Vector methods;
    Method method;
    Class[] params;
    Class result;
    String methodName;
    String type=null;
    String errorStr=null;

    try
    {
      // pass repository data to ModeSupport to write
      ModeSupport modeSupport = J2MEUtil.getModeSupportObject();

      if (!serviceName.startsWith(this.NO_SERVICE))
      {
        URL[] classUrlArr = ServiceRepository.getClassUrls(classpath);

        // Each call creates a new URLClassLoader over the classpath, so the class is read from the
        // given location, not from a loader used by an earlier registration.
        classloader = new URLClassLoader(classUrlArr);
        client = classloader.loadClass(className);

        publicMethods = client.getMethods();
        methods = new Vector();

        // collect the public methods declared by the class itself
        for (int i = 0; i < publicMethods.length; i++)
        {
          method = publicMethods[i];

          // Only methods the class declares itself are kept, so inherited public methods such as
          // those of Object are never registered. Names listed in commonSoapMethods are dropped
          // too.
          if (method.getDeclaringClass() == client &&
              !isSoapMethod(method.getName()))
          {
            methods.add(method);
          }
        }

        repository.append("<service ");
        repository.append("name=\"");       repository.append(serviceName);
        repository.append("\" ");
        repository.append("classpath=\"");   repository.append(classpath);
        repository.append("\" ");
        repository.append("class=\"");      repository.append(className);
        repository.append("\" ");
        repository.append("registered=\"");    repository.append(registeredWith);
        repository.append("\" ");
        repository.append(">\n");

        StringBuffer methodBuffer;
        short numMethodsRegistered = 0;

        // iterate thru the registered methods
        methodLoop:
        for (int i = 0; i < methods.size(); i++)
        {
          // Each method gets its own buffer, appended only after all its types pass, so a skipped
          // method leaves no partial operation element.
          methodBuffer = new StringBuffer();
          method = (Method) methods.elementAt(i);
          methodName = method.getName();

          methodBuffer.append(" ");
          methodBuffer.append("<operation name=\""); methodBuffer.append(methodName); methodBuffer.append("\" ");
          methodBuffer.append(">\n");

          // record def for each arguments for this method
          params = method.getParameterTypes();

          for (int j = 0; j < params.length; j++)
          {
            type = params[j].getName();

            // don't register the method if a parameter of an unsupported type was found

            if (!isTypeSupported(type))
            {
              errorStr = J2MEUtil.messages.getString("warning.uc.colon").concat(" ")
                .concat(J2MEUtil.messages.getString("type.not.supported.colon"))
                .concat(" ").concat(type).concat(" ").concat(J2MEUtil.messages
                .getString("parameter.num.colon")).concat(" ")
                .concat(Integer.toString(j+1)).concat(" ").concat(J2MEUtil.messages
                .getString("method.not.registered.colon")).concat(" ").concat(method.getName());

              J2MEProxyServerLog.getInstance().LogError("RegistrationManager", 
               "writeRepository", errorStr);

              System.err.println("[J2MEProxyServer] "+errorStr);
              // The labeled continue leaves the parameter loop, moves on to the next method and
              // discards this method's buffer.
              continue methodLoop;
            }

            // The repository records the short name from supportTypes, e.g. "[Ljava.lang.String;"
            // is written as "String[]".
            type = (String) supportTypes.get(type);

            methodBuffer.append("  ");
            methodBuffer.append("<input name=\""); methodBuffer.append("param"); 
            // Parameters are named by position: param0, param1, and so on.
            methodBuffer.append(j); methodBuffer.append("\" "); methodBuffer.append("type=\""); 
            methodBuffer.append(type); methodBuffer.append("\" "); 
            methodBuffer.append("/>\n");
          }

          // write return type def: note the default return type is void
          result = method.getReturnType();
          type = result.getName();

          // float and double are accepted only as return types, recorded as String. As parameters
          // they are not keys of supportTypes, so such a method is skipped.
          if (type.equals("double") || type.equals("float") || 
              type.equals("java.lang.Double") || type.equals("java.lang.Float"))
          {
            type = "String";
          }

          // don't register the method if a return type of an unsupported type was found

          else if (!isTypeSupported(type))
          {
            errorStr = J2MEUtil.messages.getString("warning.uc.colon").concat(" ")
              .concat(J2MEUtil.messages.getString("type.return.not.supported.colon"))
              .concat(" ").concat(type).concat(" ").concat(J2MEUtil.messages
              .getString("method.not.registered.colon")).concat(" ").concat(method.getName());
      
            J2MEProxyServerLog.getInstance().LogError("RegistrationManager",
              "writeRepository", errorStr);

            System.err.println("[J2MEProxyServer] "+errorStr);
            continue;
          }
          else
          {
            type = (String) supportTypes.get(type);
          }

          methodBuffer.append("  ");
          methodBuffer.append("<output name=\""); methodBuffer.append("result"); methodBuffer.append("\" ");
          methodBuffer.append("type=\""); methodBuffer.append(type); methodBuffer.append("\" ");
          methodBuffer.append("/>\n");

          methodBuffer.append("</operation>\n");
          repository.append(methodBuffer.toString());
          numMethodsRegistered++;
        }

        repository.append("</service>\n");

        // The closing tag is already written, but a service with no registerable method still
        // throws, so nothing reaches ModeSupport.
        if (numMethodsRegistered == 0)
        {
          String error1 = J2MEUtil.messages.getString("method.none.registered");
          String error2 = J2MEUtil.messages.getString("service.colon");
          String error3 = J2MEUtil.messages.getString("namespace.colon");

          String errorMsg = error1.concat(" ").concat(error2).concat(" ").
          concat(serviceName).concat(" ").concat(error3).concat(" ").
          concat(namespace);

          throw new ServiceRegistrationException(errorMsg);
        }
      }

      // Also reached for NO_SERVICE entries with an empty buffer; the class name and classpath are
      // still passed on.
      modeSupport.writeRepository(repository, serviceName, classpath, className, registeredWith, namespace);
    }
    catch(ServiceRegistrationException ex)
    {
      J2MEProxyServerLog.getInstance().LogException2("RegistrationManager",
                                                     "writeRepository", ex);
      ex.printStackTrace(System.err);
      ex.fillInStackTrace();
      throw ex;
    }
    catch(Exception e)
    {
      J2MEProxyServerLog.getInstance().LogException2("RegistrationManager",
                                                     "writeRepository", e);
      e.printStackTrace(System.err);
      if (e instanceof ServiceRegistrationException)
      {
        e.fillInStackTrace();
        throw (ServiceRegistrationException)e;
      }
      else
      {
        ServiceRegistrationException se =
        new ServiceRegistrationException(e);
        se.fillInStackTrace();
        throw se;
      }
    }
    finally
    {
      if (classloader != null)
      {
        try{classloader.close();}catch(Exception e){}
      }
    }
  } // end writeRepository

  private boolean isTypeSupported(String type)
  {
    // Keys are Class.getName() forms, so arrays must be looked up as "[I", "[Z" or "[L...;" names.
    if (supportTypes.get(type) == null)
    {
      return false;
    }
    return true;
  }

  // exclude public methods from first pass through introspection for
  // requested Web Service or Java class

  private boolean isSoapMethod(String methodName)
  {
    // Only key presence matters; the stored values are empty strings.
    if (commonSoapMethods.get(methodName) == null)
    {
      return false;
    }
    return true;
  }

  static Class registrationManagerClass;
  /**
   * Turns a missing class into NoClassDefFoundError, so getInstance need not declare
   * ClassNotFoundException.
   */
  static Class classForName(String s)
  {
    try
    {
      return Class.forName(s);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

/**
 * Creates an instance of <code>RegistrationManager</code>
 * that is ready for use.
 */

  private RegistrationManager() throws ServiceRegistrationException
  {
    String rootDir  = null;

    try
    {
      // A null server home fails at endsWith and surfaces as a ServiceRegistrationException.
      rootDir  = (J2MEUtil.getJ2MEServerHome());

      // e.g. home "/opt/j2me" with '/' as FILE_SEPARATOR yields "/opt/j2me/webservice/wsdl",
      // ".../classes" and ".../stage".
      if (!rootDir.endsWith("/") && !rootDir.endsWith("\\"))
        rootDir = rootDir.concat(J2MEUtil.FILE_SEPARATOR);

      rootDir = rootDir.concat("webservice").concat(J2MEUtil.FILE_SEPARATOR);

      wsdlDir      = (new StringBuffer()).append(rootDir).append("wsdl").toString();
      classDir     = (new StringBuffer()).append(rootDir).append("classes").toString();
      stageDir     = (new StringBuffer()).append(rootDir).append("stage").toString();

      // exclude these methods at metadata build time

      commonSoapMethods = new Hashtable();
      // Method names never registered as operations: the accessors of generated SOAP proxies plus
      // main, getInstance and newInstance. Matching is by name only, so a service method with one
      // of these names is skipped whatever its signature.
      commonSoapMethods.put("_getSoapURL", "");
      commonSoapMethods.put("_setSoapURL", "");
      commonSoapMethods.put("_getServiceID", "");
      commonSoapMethods.put("_setServiceID", "");
      commonSoapMethods.put("_getSOAPMappingRegistry", "");
      commonSoapMethods.put("_setSOAPMappingRegistry", "");
      commonSoapMethods.put("_getMaintainSession", "");
      commonSoapMethods.put("_setMaintainSession", "");
      commonSoapMethods.put("_getTransportProperties", "");
      commonSoapMethods.put("_setTransportProperties", "");
      commonSoapMethods.put("_getVersion", "");
      commonSoapMethods.put("main", "");
      commonSoapMethods.put("getInstance", "");
      commonSoapMethods.put("newInstance", "");

      // only support types found in keys in Hashtable: supportTypes
      // values are the type names written to the repository

      supportTypes = new Hashtable();
      // void return type
      supportTypes.put("void", "void");
      // objects
      supportTypes.put("java.lang.Integer", "Integer");
      // Keys are the types allowed; values are the names written to the repository. A type added
      // here becomes acceptable for both parameters and return values.
      supportTypes.put("java.lang.Boolean", "Boolean");
      supportTypes.put("java.lang.String", "String");
      supportTypes.put("java.util.Date", "Date");
      supportTypes.put("java.util.Hashtable", "Hashtable");
      supportTypes.put("java.util.Vector", "Vector");
      // arrays
      supportTypes.put("[I", "int[]");
      supportTypes.put("[Z", "boolean[]");
      supportTypes.put("[Ljava.lang.String;", "String[]");
      supportTypes.put("[Ljava.lang.Integer;", "Integer[]");
      supportTypes.put("[Ljava.lang.Boolean;", "Boolean[]");
      supportTypes.put("[Ljava.util.Date;", "Date[]");
      // primitives
      supportTypes.put("int", "int");
      supportTypes.put("boolean", "boolean");
    }
    catch (Exception e)
    {
      if (e instanceof ServiceRegistrationException)
      {
        e.fillInStackTrace();
        throw (ServiceRegistrationException)e;
      }
      else
      {
        ServiceRegistrationException sre = new ServiceRegistrationException(e);
        sre.fillInStackTrace();
        throw sre;
      }
    }
  }

  /**
   * Creates an instance of <code>RegistrationManager</code> for a specified
   * <code>J2MEServerHome</code> directory.
   * @param j2meServerHome java.lang.String  -- <code>J2MEServerHome</code> directory
   */

  public static RegistrationManager getInstance(String j2meServerHome)
    throws ServiceRegistrationException
  {
    // Sets the home before the instance is created. Once the instance exists its directories are
    // fixed, so a later call with another home does not move them.
    J2MEUtil.setJ2MEServerHome(j2meServerHome);
    return getInstance();
  }

  /**
   * Returns the shared instance of <code>RegistrationManager</code>, creating
   * it if needed.  The <code>J2MEServerHome</code> must be set for the
   * <code>RegistrationManager</code> to locate the required
   * service directories.
   */

  public static RegistrationManager getInstance()
    throws  ServiceRegistrationException
  {
    // The unsynchronized check avoids locking once the instance exists. The second check inside
    // the lock stops a second construction when two callers race.
    if (instance == null)
    {
      Class c;

      // The lock is the Class object of RegistrationManager, looked up once and cached in the
      // static field.
      if (registrationManagerClass == null)
      {
        c = classForName("oracle.wireless.me.server.RegistrationManager");
        registrationManagerClass = c;
      }
      else
      {
        c = registrationManagerClass;
      }

      synchronized(c)
      {
        if (instance == null)
        {
          instance = new RegistrationManager();
        }
      }
    }

    return instance;
  }

  /**
   * Returns a flag indicating whether this <code>RegistrationManager</code> already
   * has the services in a registration bundle.
   * This method examines the metadata "repository" to determine if the
   * bundle has been registered.
   */

  public boolean hasRegisteredServices(URL wsdlUrl)
    throws ServiceRegistrationException
  {
    return hasRegisteredServices(wsdlUrl, null);
  }

  /**
   * Returns a flag indicating whether this <code>RegistrationManager</code> already
   * has the services in a registration bundle.
   * This method examines the metadata "repository" to determine if the
   * bundle has been registered.
   */

  public boolean hasRegisteredServices(URL wsdlUrl, String namespace)
    throws ServiceRegistrationException
  {
    try
    {
      // create WSDL document object and pass it in to hasRegisteredServices that works with
      // a document
      WSDLDocument wsdlDoc = new WSDLDocument(wsdlUrl);
      return hasRegisteredServices(wsdlDoc, namespace);
    }
    catch(Exception e)
    {
      J2MEProxyServerLog.getInstance().LogException2("RegistrationManager",
                                                     "hasRegisteredServices", e);
      e.printStackTrace(System.err);
      if (e instanceof ServiceRegistrationException)
      {
        e.fillInStackTrace();
        throw (ServiceRegistrationException)e;
      }
      else
      {
        ServiceRegistrationException se = new ServiceRegistrationException(e);
        se.fillInStackTrace();
        throw se;
      }
    }
  }

  /**
   * Returns a flag indicating whether this <code>RegistrationManager</code> already
   * has the services in a registration bundle.
   * This method examines the metadata "repository" to determine if the
   * bundle has been registered.
   */

  public boolean hasRegisteredServices(Reader wsdlDocReader)
    throws ServiceRegistrationException
  {
    return hasRegisteredServices(wsdlDocReader, null);
  }

  /**
   * Returns a flag indicating whether this <code>RegistrationManager</code> already
   * has the services in a registration bundle.
   * This method examines the metadata "repository" to determine if the
   * bundle has been registered.
   */

  public boolean hasRegisteredServices(Reader wsdlDocReader, String namespace)
    throws ServiceRegistrationException
  {
    try
    {
      // create WSDL document object and call hasRegisteredServices on the document
      WSDLDocument wsdlDoc = new WSDLDocument(wsdlDocReader);
      return hasRegisteredServices(wsdlDoc, namespace);
    }
    catch(Exception e)
    {
      J2MEProxyServerLog.getInstance().LogException2("RegistrationManager",
                                                     "hasRegisteredServices", e);
      e.printStackTrace(System.err);
      if (e instanceof ServiceRegistrationException)
      {
        e.fillInStackTrace();
        throw (ServiceRegistrationException)e;
      }
      else
      {
        ServiceRegistrationException se = new ServiceRegistrationException(e);
        se.fillInStackTrace();
        throw se;
      }
    }
  }

  /**
   * Returns a flag indicating whether this <code>RegistrationManager</code> already
   * has the services in a registration bundle.
   * This method examines "repository" to determine if the
   * bundle has been registered.
   */

  private boolean hasRegisteredServices(WSDLDocument wsdlDoc, String namespace)
    throws ServiceRegistrationException
  {
    try
    {
      // Uses converted names, the same form registerWSDL writes to the repository.
      String serviceNames[] = getServiceNames(wsdlDoc, true);

      // A WSDL with no services counts as unregistered, and the repository is not consulted.
      if (serviceNames.length == 0)
        return false;
      // Unlike registration, the namespace is not checked for invalid characters here.
      if (namespace == null || namespace.trim().length() < 1)
        namespace = "DEFAULT";

      String serviceName = null;

      RegisteredService[] regServs = ServiceManagerStandalone.getStandaloneInstance().
      getRegisteredServices(namespace);

      // binarySearch below requires this sort. The result is true as soon as any one service of
      // the document is registered in the namespace, not only when all are.
      Arrays.sort(serviceNames);

      int foundIndex = -1;
      boolean found = false;

      for(int i=0; i<regServs.length; i++)
      {
        serviceName = regServs[i].getServiceName();
        foundIndex = Arrays.binarySearch(serviceNames, serviceName);

        if (foundIndex >= 0)
        {
          found = true;
          break;
        }
      }

      return found;
    }
    catch (ServiceRegistrationException ex)
    {
      J2MEProxyServerLog.getInstance().LogException2("RegistrationManager",
                                                     "hasRegisteredServices", ex);
      ex.printStackTrace(System.err);
      ex.fillInStackTrace();
      throw ex;
    }
    catch (Exception e)
    {
      J2MEProxyServerLog.getInstance().LogException2("RegistrationManager",
                                                     "hasRegisteredServices", e);
      e.printStackTrace(System.err);
      if (e instanceof ServiceRegistrationException)
      {
        e.fillInStackTrace();
        throw (ServiceRegistrationException)e;
      }
      else
      {
        ServiceRegistrationException se = new ServiceRegistrationException(e, -3);
        se.fillInStackTrace();
        throw se;
      }
    }
  }

  /**
   * Checks whether the class name is a valid Java class identifier.
   */

  private boolean checkValidJavaName(String nameToCheck)
  {
    // nameToCheck must be non-empty, because the first character is read without a length check.
    // Reserved words such as "class" pass, since only character classes are tested.
    char [] fileChars = nameToCheck.toCharArray();
    boolean validName = true;

    // check first character
    if (Character.isJavaIdentifierStart(fileChars[0]))
    {
      for (int charIndx = 1; charIndx < fileChars.length; charIndx++)
      {
        if (!Character.isJavaIdentifierPart(fileChars[charIndx]))
        {
          validName = false;
          break;
        }
      }
    }
    else
    {
      validName = false;
    }

    return validName;
  }

  /**
   * Checks whether the namespace is a valid identifier.
   * It allows only alphanumeric characters and underscores.
   */

  private boolean checkValidNamespace(String nameToCheck)
  {
    // Character.isLetterOrDigit accepts any Unicode letter or digit, not only ASCII. An empty
    // string passes, but callers map blank namespaces to "DEFAULT" first.
    char [] fileChars = nameToCheck.toCharArray();
    boolean validName = true;

    // check every character
    for (int charIndx = 0; charIndx < fileChars.length; charIndx++)
    {
      if (!(Character.isLetterOrDigit(fileChars[charIndx])) && 
           (fileChars[charIndx] != '_'))
      {
        validName = false;
        break;
      }
    }

    return validName;
  }

  /**
   * Returns a <code>String</code> array of the service names found in a WSDL
   * document referenced by the URL of the WSDL object (<code>getServiceNames(URL
   * wsdlUrl)</code>).
   * This method facilitates preregistration determination of a final service name,
   * especially if the name is derived from parsing with special characters.
   */

  public String[] getServiceNames(URL wsdlUrl)
    throws ServiceRegistrationException
  {
    try
    {
      // create WSDL document object and pass it in to getServiceNames that works with a document
      WSDLDocument wsdlDoc = new WSDLDocument(wsdlUrl);
      return getServiceNames(wsdlDoc, true);
    }
    catch(Exception e)
    {
      J2MEProxyServerLog.getInstance().LogException2("RegistrationManager",
                                                     "getServiceNames", e);
      e.printStackTrace(System.err);
      if (e instanceof ServiceRegistrationException)
      {
        e.fillInStackTrace();
        throw (ServiceRegistrationException)e;
      }
      else
      {
        ServiceRegistrationException se = new ServiceRegistrationException(e, -3);
        se.fillInStackTrace();
        throw se;
      }
    }
  }

  /**
   * Returns a <code>String</code> array of the service names found in a WSDL
   * document referenced by the reader of the WSDL object (<code>getServiceNames(
   * Reader wsdlDocReader)</code>).
   * This method facilitates preregistration determination of a final service name,
   * especially if the name is derived from parsing with special characters.
   */

  public String[] getServiceNames(Reader wsdlDocReader)
    throws ServiceRegistrationException
  {
    try
    {
      // create WSDL document object and pass it in to getServiceNames that works with a document
      WSDLDocument wsdlDoc = new WSDLDocument(wsdlDocReader);
      return getServiceNames(wsdlDoc, true);
    }
    catch(Exception e)
    {
      J2MEProxyServerLog.getInstance().LogException2("RegistrationManager",
                                                     "getServiceNames", e);
      e.printStackTrace(System.err);
      if (e instanceof ServiceRegistrationException)
      {
        e.fillInStackTrace();
        throw (ServiceRegistrationException)e;
      }
      else
      {
        ServiceRegistrationException se = new ServiceRegistrationException(e, -3);
        se.fillInStackTrace();
        throw se;
      }
    }
  }

  /**
   * Returns a <code>String</code> array of the service names found in a WSDL
   * document.
   */

  private synchronized String[] getServiceNames(WSDLDocument wsdlDoc, boolean convert)
    throws ServiceRegistrationException
  {
    // Names come in the key order of the document's service map. With convert false they are the
    // raw names the proxy generator expects; the public overloads pass true to get repository
    // names.
    try
    {
      Vector serviceNames = new Vector();

      Map servicesMap = wsdlDoc.getDefinitions().getServices();
      Iterator keysIter = servicesMap.keySet().iterator();
      String serviceName;

      while (keysIter.hasNext())
      {
        serviceName = (String)keysIter.next();
        if (convert)
        {
          serviceNames.addElement(convertName(serviceName));
        }
        else
        {
          serviceNames.addElement(serviceName);
        }
      }

      if (serviceNames == null || serviceNames.size() == 0)
      {
        return new String[0];
      }

      String retArr[] = new String[serviceNames.size()];
      serviceNames.copyInto(retArr);

      return retArr;
    }
    catch(Exception e)
    {
      J2MEProxyServerLog.getInstance().LogException2("RegistrationManager",
                                                     "getServiceNames", e);
      e.printStackTrace(System.err);
      if (e instanceof ServiceRegistrationException)
      {
        e.fillInStackTrace();
        throw (ServiceRegistrationException)e;
      }
      else
      {
        ServiceRegistrationException se = new ServiceRegistrationException(e, -3);
        se.fillInStackTrace();
        throw se;
      }
    }
  }

  /**
   * Each name is joined to the directory and the extension, or used as is when extension is null.
   * Missing files are skipped, and a failure on one file is logged without stopping the rest.
   */
  synchronized void deleteFiles(File directory, Vector fileNames, String extension)
  {
    if (directory == null || fileNames == null)
      return;

    for (int i = 0; i < fileNames.size(); i++)
    {
      try
      {
        String fileName = 
        directory.getAbsolutePath().concat(
        J2MEUtil.FILE_SEPARATOR)
        .concat(
        (String)fileNames.elementAt(i))
        .concat(extension != null ? extension : "");

        File file = new File(fileName);

        if (file.exists())
        {
          boolean deleted = file.delete();

          if (!deleted)
          {
            // log a message that the file was not removed

            J2MEProxyServerLog.getInstance().LogError("RegistrationManager", 
            "deleteFiles", J2MEUtil.messages.getString(
              "file.delete.failed.colon").concat(" ").concat(fileName));
          }
        }
      }
      catch (Exception e)
      {
        // log a message that the file was not removed

        J2MEProxyServerLog.getInstance().LogException2("RegistrationManager",
          "deleteFiles", e);
      }
    }

  }

/**
 * The <code>main()</code> method registers an object based on the parameters passed into it.
 *
 * <p>
 * If a class reference is passed in, then all valid public methods are registered for that class.
 *
 * @param <code>"-mode [class|wsdl]"</code> <code>registration mode: wsdl or class</code>
 * @param <code>"-libUrl <libUrl>"</code> <code>class registration requires URL of the library</code>
 * @param <code>"-namespace <namespace>"</code> <code>optional namespace</code>
 * @param <code>"\"<class name> | <wsdl url>\""</code> <code>fully qualified class name or URL to wsdl</code>
 */

  public static void main(String[] argv)
  {
    StringBuffer usage = new StringBuffer(J2MEUtil.messages.getString(
    "j2me.registration.manager")).append(" \n");

    usage.append(J2MEUtil.messages.getString("usage.colon")).append(
    " java oracle.wireless.me.server.RegistrationManager ");
    usage.append("-mode [class|wsdl] ");

    usage.append(
    " [-libUrl <").append(J2MEUtil.messages.getString(
    "library.url")).append(">] ");

    usage.append(" [-namespace <").append(J2MEUtil.messages.getString(
    "namespace.lc")).append(">] ");

    usage.append(" <").append(J2MEUtil.messages.getString("class.name")).
    append(">|<").append(J2MEUtil.messages.getString("url.to.wsdl")).
    append("> \n");

    usage.append("   <").append(J2MEUtil.messages.getString("class.name")).
    append("> ");

    usage.append(J2MEUtil.messages.getString("name.service.class.lc")).
    append(" \n");

    usage.append("   <").append(J2MEUtil.messages.getString("url.to.wsdl")).
    append("> ");

    usage.append(J2MEUtil.messages.getString("url.to.register.lc")).
    append(" \n");

    usage.append("   -mode ").append(J2MEUtil.messages.getString(
    "registration.mode.options.lc.colon"));

    usage.append(" class | wsdl \n");

    usage.append("   ").append(J2MEUtil.messages.getString(
    "options.colon")).append(" \n");

    usage.append("     -libUrl ").append(J2MEUtil.messages.getString(
    "url.to.class"));

    usage.append(" ").append(J2MEUtil.messages.getString(
    "class.registration.required")).append("\n");

    usage.append("     -namespace ").append(J2MEUtil.messages.getString(
    "namespace.option.lc")).append("\n");

    // At least three arguments are needed: "-mode", its value and the object name.
    if (argv.length < 3)
    {
      System.out.println(usage.toString());
      System.exit(-1);
    }

    String objectName       = null;
    String mode             = null;
    String libUrl           = null;
    String namespace        = null;
    boolean testReader      = false;
    boolean testInputStream = false;

    // Options are read as name/value pairs up to the last argument, which is always the object
    // name. "-testreader" and "-testinputstream" also take a value, which is ignored, e.g. "-mode
    // wsdl -testreader x <url>".
    for (int ii = 0; ii < (argv.length-2); ii += 2)
    {
      String cmd = argv[ii];
      String arg = argv[ii+1];

      // The leading '-' is optional.
      if (cmd.charAt(0) == '-') cmd = cmd.substring(1, cmd.length());

      if      (cmd.equals("mode"))    mode     = arg;
      else if (cmd.equals("libUrl"))  libUrl   = arg;
      else if (cmd.equals("namespace")) namespace = arg;
      else if (cmd.equals("testreader"))   testReader = true;
      else if (cmd.equals("testinputstream")) testInputStream = true;
      else
      {
        System.out.println(usage.toString());
        System.exit(-1);
      }
    }

    objectName = argv[argv.length-1];

    // Class mode requires -libUrl. Any mode other than class or wsdl prints the usage and exits
    // with -1.
    if (mode == null)
    {
      System.out.println(usage.toString());
      System.exit(-1);
    }
    else if (mode.equals("class") && libUrl == null)
    {
      System.out.println(usage.toString());
      System.exit(-1);
    }
    else if (!mode.equals("class") && !mode.equals("wsdl"))
    {
      System.out.println(usage.toString());
      System.exit(-1);
    }

    try
    {
      RegisteredService regServices[] = new RegisteredService[0];

      System.out.print(J2MEUtil.messages.getString(
      "registering.obj.type.colon").concat(" ").concat(mode).concat(" "));

      System.out.println(J2MEUtil.messages.getString("object.name.colon").
      concat(" ").concat(objectName));

      // parameters for register classes:
      // - namespace is optional parameter
      //
      if (mode.equals("class"))
      {
        regServices = new RegisteredService[1];

        // With -testinputstream, the jar is opened from libUrl and registered through the stream
        // form. The stream is closed here because registerClass does not close it.
        if (testInputStream)
        {
          URL jarURL = new URL(libUrl);
          InputStream is = null;

          try
          {
            is = jarURL.openStream();
            String goodLibUrl = libUrl.replace('\\','/');
            int lastSlashIdx = goodLibUrl.lastIndexOf("/");
            // e.g. libUrl "file:/x/emp.jar" gives the jar name "emp.jar".
            String jarName = goodLibUrl.substring(lastSlashIdx+1);
            regServices[0] = getInstance().
            registerClass(is, jarName, objectName, namespace);
          }
          finally
          {
            if (is != null)
            {
              try{is.close();}catch(Exception e){}
              is = null;
            }
          }
        }
        else
        {
          regServices[0] = getInstance().
          registerClass(libUrl, objectName, namespace);
        }
      }
      else if (mode.equals("wsdl"))
      {
        // parameters for WSDL registration:
        // - namespace is optional parameter
        // - note: serviceName inferred from WSDL arg

        if (testReader)
        {
          // With -testreader, the WSDL is read through a Reader opened here and closed after
          // registration.
          URL wsdlURL = new URL(objectName);
          InputStreamReader isr = null;

          try
          {
            isr = new InputStreamReader(wsdlURL.openStream());
            regServices = getInstance().
            registerWSDL(isr, namespace);
          }
          finally
          {
            if (isr != null)
            {
              try{isr.close();}catch(Exception e){}
              isr = null;
            }
          }
        }
        else
        {
          regServices = getInstance().
          registerWSDL(new URL(objectName), namespace);
        }
      }
      System.out.println(J2MEUtil.messages.getString(
      "registering.finished.colon"));

      for (int i = 0; i < regServices.length; i++)
      {
        System.out.println(regServices[i].getServiceName());
        System.out.println(J2MEUtil.messages.getString(
        "gen.stub.instruct.colon"));

        // Stub commands use "namespace.service" outside the DEFAULT namespace and the bare service
        // name inside it.
        if (regServices[i].getNamespace().equals("DEFAULT"))
        {
          System.out.println(J2MEUtil.messages.getString("for.unix.colon").
          concat("  j2mesdkmgr.sh -generatestub ").
          concat(regServices[i].getServiceName()));

          System.out.println(J2MEUtil.messages.getString("for.windows.colon").
          concat("  j2mesdkmgr.bat -generatestub ").
          concat(regServices[i].getServiceName()));
        }
        else
        {
          System.out.println(J2MEUtil.messages.getString("for.unix.colon").
          concat("  j2mesdkmgr.sh -generatestub ").
          concat(regServices[i].getNamespace()).concat(".").
          concat(regServices[i].getServiceName()));

          System.out.println(J2MEUtil.messages.getString("for.windows.colon").
          concat("  j2mesdkmgr.bat -generatestub ").
          concat(regServices[i].getNamespace()).concat(".").
          concat(regServices[i].getServiceName()));
        }
      }

      // Exits with 0 on success; any exception prints its trace and exits with -1.
      System.exit(0);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      System.exit(-1);
    }
  }

}
