/*
 * Exports every service registered with the standalone proxy into one XML document. For each
 * service, exportData adds a SERVICE element and calls three helpers in order: appendRepository
 * stores the service's repository XML file as CDATA, appendRegistered stores each classpath binary
 * as Base64 text, and appendRepositoryBin writes records linking the service ID to each bin ID.
 * The ID returned by appendRepository decides whether the other two helpers run, and the bin IDs
 * returned by appendRegistered feed appendRepositoryBin. Service and bin IDs come from one
 * per-instance counter, so they are unique within one export and start at 1 for each new instance.
 * main runs the export from the command line and writes the result to a UTF-8 file.
 */
package oracle.wireless.me.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xml.parser.v2.XMLDocument;

import org.apache.xmlrpc.Base64;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Utility class to export the standalone registered services of the proxy
 * server to XML for migration.
 */
public class J2MEProxyMigrationStandalone
{

  // Instance variables
  private long exportID = 0;


  /**
   * Builds the whole export in memory and returns it as a string; any helper's exception stops the
   * export, and no partial XML is returned.
   */
  public String exportData() throws IOException,
                                    ServiceManagerException,
                                    ServiceRegistrationException
  {
    // The mode is set here as well as in main, so callers that do not go through main get the same
    // standalone mode.
    J2MEUtil.setProxyMode("standalone");

    ByteArrayOutputStream baos = null;
    try
    {

      // Instantiate root XML Document
      XMLDocument proxyServerXML = new XMLDocument();

      // Instantiate root proxy server element
      Element proxyServerElem = proxyServerXML
        .createElement("J2ME_PROXY_SERVER");
      proxyServerXML.appendChild(proxyServerElem);

      // Retrieve all registered services
      ServiceManagerStandalone sm = ServiceManagerStandalone
        .getStandaloneInstance();
      // With no registered services the loop never runs, and the result is just an empty
      // J2ME_PROXY_SERVER root.
      RegisteredService[] regServices = sm.getAllRegisteredServices();

      // For each registered service construct XML
      long serviceID = -1;
      for (int regIndex = 0; regIndex < regServices.length; regIndex++)
      {
        // The SERVICE element is attached before its contents are known, so a service without a
        // repository file still leaves an empty SERVICE element in the output.
        Element serviceElem = proxyServerXML
          .createElement("SERVICE");
        proxyServerElem.appendChild(serviceElem);

        // Generate XML for JME_REPOSITORY table
        serviceID = appendRepository(proxyServerXML, serviceElem,
                                     regServices[regIndex]);

        // A result of -1 means the repository file was not found, so no binaries or link records
        // are written for that service.
        if (serviceID != -1)
        {
          // Generate XML for JME_REGISTERED table
          // Also keep track of each binID
          long[] binIDs = appendRegistered(proxyServerXML, serviceElem,
                                           regServices[regIndex]);

          // Generate XML for JME_REPOSITORY_BIN table
          appendRepositoryBin(proxyServerXML, serviceElem, serviceID, binIDs);
        }
      }

      baos = new ByteArrayOutputStream();
      // The document is serialized as UTF-8 and decoded with the same charset, so the returned
      // string matches the printed bytes.
      proxyServerXML.print(baos, "UTF-8");
      return (baos.toString("UTF-8"));

    } finally
    {
      // Closing a ByteArrayOutputStream has no effect on its data; the close only happens after
      // the string has been built.
      if (baos != null)
      {
        try
        {
          baos.close();
        } catch (Exception e)
        { /* ignore */
        }
      }
    }

  }


  /**
   * Returns the next serial id number from export
   * 
   * @return The next serial id number from export.
   */
  private synchronized long getNextID()
  {
    // Pre-increment makes the first ID 1; for example, a service gets 1, its two bins get 2 and 3,
    // and the next service gets 4. The method is synchronized, so concurrent exports on one
    // instance never receive the same ID.
    return ++exportID;
  }


  /**
   * Reads the repository file of the service and creates a JME_REPOSITORY XML
   * entry. Returns the service ID, or -1 if there is no repository file.
   * 
   * @param xmlDoc Owner XMLDocument
   * 
   * @param parentElem Parent element to attach this entry to.
   * 
   * @param regService The registered service.
   * 
   * @return The service_id of the record.
   */
  private long appendRepository(XMLDocument xmlDoc, Element parentElem,
                                RegisteredService regService)
    throws IOException, ServiceManagerException
  {
    BufferedInputStream bis = null;
    ByteArrayOutputStream baos = null;
    long serviceID = -1;
    try
    {
      String namespace = regService.getNamespace();
      String serviceName = regService.getServiceName();
      String registeredWith = regService.getRegisteredWith();
      // OWNER_NAME is always written as an empty string in this export.
      String ownerName = "";

      String repoStr;
      // Services in the DEFAULT namespace live directly in the repository location, for example
      // <location>/Svc.xml; any other namespace adds a subdirectory, for example
      // <location>/ns/Svc.xml.
      if (namespace.equals("DEFAULT"))
      {
        repoStr = new StringBuffer(ServiceRepository.getInstance()
          .getRepositoryLocation()).append(J2MEUtil.FILE_SEPARATOR).append(
                                                                            serviceName)
          .append(".xml").toString();
      } else
      {
        repoStr = new StringBuffer(ServiceRepository.getInstance()
          .getRepositoryLocation()).append(J2MEUtil.FILE_SEPARATOR).append(
                                                                            namespace)
          .append(J2MEUtil.FILE_SEPARATOR).append(serviceName).append(
                                                                      ".xml")
          .toString();
      }
      File repository = new File(repoStr);

      // If the file is missing, serviceID stays -1 and nothing is attached to the parent element.
      if (repository.exists())
      {

        int length;
        int bufSize = 1024;
        byte[] buf = new byte[bufSize];
        bis = new BufferedInputStream(new FileInputStream(repository), bufSize);
        baos = new ByteArrayOutputStream();
        while ((bis != null) && (length = bis.read(buf, 0, bufSize)) != -1)
        {
          baos.write(buf, 0, length);
        }
        baos.flush();
        bis.close();
        bis = null;

        // The ID is drawn only after the file has been read completely, so a read failure consumes
        // no ID.
        serviceID = getNextID();

        Element repositoryElem = xmlDoc
          .createElement("JME_REPOSITORY");
        repositoryElem.setAttribute("SERVICE_ID", Long
          .toString(serviceID));
        repositoryElem.setAttribute("NAMESPACE",
                                    namespace);
        repositoryElem.setAttribute("SERVICE_NAME",
                                    serviceName);
        repositoryElem.setAttribute("REGISTERED_WITH",
                                    registeredWith);
        repositoryElem.setAttribute("OWNER_NAME",
                                    ownerName);

        // Bytes are decoded as UTF-8 and trimmed, which removes leading and trailing whitespace
        // around the stored XML.
        String repoXML = baos.toString("UTF-8")
          .trim();

        // A CDATA section keeps the repository markup as literal text instead of escaping each
        // angle bracket.
        CDATASection cdataRepository = xmlDoc.createCDATASection(repoXML);
        repositoryElem.appendChild(cdataRepository);

        parentElem.appendChild(repositoryElem);
      }

      // On the normal path the buffer is closed and nulled here, so the finally block skips it.
      if (baos != null)
      {
        baos.close();
        baos = null;
      }
    } catch (Exception e)
    {
      // Checked types the method declares are rethrown unchanged, and anything else is wrapped in
      // ServiceManagerException; fillInStackTrace resets the recorded trace to this point.
      if (e instanceof IOException)
      {
        e.fillInStackTrace();
        throw (IOException) e;
      } else if (e instanceof ServiceManagerException)
      {
        e.fillInStackTrace();
        throw (ServiceManagerException) e;
      } else
      {
        ServiceManagerException sme = new ServiceManagerException(e);
        sme.fillInStackTrace();
        throw sme;
      }

    } finally
    {
      // These closes only matter when an exception left a stream open, because the normal path
      // nulls the references.
      if (bis != null)
      {
        try
        {
          bis.close();
        } catch (Exception e)
        { /* ignore */
        }
      }
      if (baos != null)
      {
        try
        {
          baos.close();
        } catch (Exception e)
        { /* ignore */
        }
      }
    }

    return (serviceID);
  }


  /**
   * Reads the binaries on the classpath of the registered service and creates
   * a JME_REGISTERED XML entry for each. Returns the array of bin IDs.
   * 
   * @param xmlDoc Owner XMLDocument
   * 
   * @param parentElem Parent element to attach this entry to.
   * 
   * @param regService the registered service.
   * 
   * @return array of binIDs.
   */
  private long[] appendRegistered(XMLDocument xmlDoc, Element parentElem,
                                  RegisteredService regService)
    throws IOException, ServiceManagerException,
    ServiceRegistrationException
  {
    InputStream is = null;
    BufferedInputStream bis = null;
    ByteArrayOutputStream baos = null;

    try
    {
      byte[] byteFile = null;
      String namespace = regService.getNamespace();
      String serviceName = regService.getServiceName();
      String classpath = regService.getClassPath();
      String className = regService.getClassName();

      Vector binIDVec = new Vector();

      // If it is a WSDL2J stub, we need to tag along all
      // the support files.
      if (regService.getRegisteredWith().equals(
                                                "WSDL"))
      {
        // Append ; to the classpath to make it parsable
        if (!classpath.endsWith(";"))
        {
          // The trailing separator keeps appended support-file URLs as separate tokens; for
          // example, "file:/a/x.jar" becomes "file:/a/x.jar;".
          classpath = classpath.concat(";");
        }
        StandaloneSupport standaloneSupport = new StandaloneSupport();
        Vector supportFileNames = standaloneSupport.getSupportFiles(
                                                                    namespace,
                                                                    serviceName);
        // The class directory becomes a file: URL with forward slashes, a trailing slash and,
        // outside DEFAULT, the namespace folder; for example, C:\classes with namespace ns gives
        // "file:C:/classes/ns/".
        String classDirURL = RegistrationManager.getInstance()
          .getClassDir();
        classDirURL = classDirURL.replace('\\', '/');
        if (!classDirURL.endsWith("/"))
        {
          classDirURL = classDirURL.concat("/");
        }
        if (!namespace.equals("DEFAULT"))
        {
          classDirURL = classDirURL.concat(namespace).concat(
                                                             "/");
        }

        // Add the file: prefix to the class directory
        classDirURL = new StringBuffer().append("file:").append(classDirURL)
          .toString();

        for (int i = 0; i < supportFileNames.size(); i++)
        {
          // Each support file name N adds "<classDirURL>N.class;" to the classpath, so the support
          // classes are exported as separate bins.
          String newURL = new StringBuffer().append(classDirURL).append(
                                                                        (String) supportFileNames
                                                                          .elementAt(i)).append(".class").toString();
          classpath = classpath.concat(newURL).concat(";");
        }

      }

      // For each classpath entry, assign a bin ID and read in bytes
      StringTokenizer st = new StringTokenizer(classpath, ";");
      // StringTokenizer skips empty tokens, so doubled or trailing semicolons produce no extra
      // bins.
      while (st.hasMoreTokens())
      {
        String urlStr = st.nextToken();
        urlStr = urlStr.replace('\\', '/');

        URL fileUrl = null;
        String binName;
        String urlStrLC = urlStr.toLowerCase();
        // The extension test ignores case; archive and class entries are fetched as given, and
        // their bin name is the text after the last slash, for example "Stub.JAR" from
        // "file:/lib/Stub.JAR".
        if (urlStrLC.endsWith(".jar") || urlStrLC.endsWith(".zip")
            || urlStrLC.endsWith(".class"))
        {
          // An entry without a URL scheme such as file: makes new URL throw MalformedURLException,
          // an IOException, which ends the whole export.
          fileUrl = new URL(urlStr);

          // Get the file name from the URL
          int indexFile = urlStr.lastIndexOf("/");
          binName = urlStr.substring(indexFile + 1);

        } else
        {
          // Make sure that the URL is correct by adding / to the end of the
          // URL
          // if necessary
          String translatedClass = className.replace('.', '/');
          // Any other entry is treated as a directory holding the service class; for example,
          // "file:/classes" with class com.x.Svc resolves to "file:/classes/com/x/Svc.class" and
          // gets the bin name "com.x.Svc.class".
          if (!urlStr.endsWith("/"))
          {
            urlStr = new StringBuffer().append(urlStr).append("/").toString();
          }

          translatedClass = new StringBuffer().append(translatedClass).append(".class")
            .toString();

          fileUrl = new URL(new StringBuffer().append(urlStr).append(translatedClass).toString());

          // Construct a binName if the binName is not a filename
          binName = new String(className);
          if (!binName.endsWith(".class"))
          {
            binName = new StringBuffer().append(binName).append(".class").toString();
          }
        }

        // Retrieve the file to be loaded
        URLConnection ucon = fileUrl.openConnection();
        is = ucon.getInputStream();
        ucon.getContentLength();

        // Read bytes from it
        int bufSize = 1024;
        bis = new BufferedInputStream(is, bufSize);
        // The bin ID is drawn only after the connection has opened, and the bytes are then copied
        // 1024 at a time into memory.
        long binID = getNextID();
        byte[] byteBuffer = new byte[bufSize];
        baos = new ByteArrayOutputStream();
        int numRead = -1;
        while ((numRead = bis.read(byteBuffer, 0, bufSize)) != -1)
        {
          baos.write(byteBuffer, 0, numRead);
          baos.flush();
        }

        // Close streams
        bis.close();
        // Each stream is nulled after closing, so the finally block only closes streams left open
        // by an exception in the middle of an entry.
        bis = null;
        is.close();
        is = null;

        byteFile = baos.toByteArray();

        baos.close();
        baos = null;

        // Add to parent element
        Element registeredElem = xmlDoc
          .createElement("JME_REGISTERED");
        registeredElem.setAttribute("BIN_ID", Long
          .toString(binID));
        registeredElem.setAttribute("NAMESPACE",
                                    namespace);
        registeredElem
          .setAttribute("BIN_NAME", binName);

        // The raw bytes are Base64 encoded so binary content can be stored as element text; every
        // 3 bytes become 4 characters.
        char[] base64File = Base64.encode(byteFile);
        Text binBase64 = xmlDoc.createTextNode(new String(base64File));
        registeredElem.appendChild(binBase64);

        parentElem.appendChild(registeredElem);

        // IDs are recorded in classpath order, which becomes the order of the JME_REPOSITORY_BIN
        // records.
        binIDVec.addElement(new Long(binID));
      }

      // Convert vector to array of long
      long[] retArr = new long[binIDVec.size()];
      // An empty classpath yields a zero-length array, and no link records are written.
      for (int i = 0; i < binIDVec.size(); i++)
      {
        retArr[i] = ((Long) binIDVec.elementAt(i)).longValue();
      }

      return (retArr);

    } finally
    {
      if (is != null)
      {
        try
        {
          is.close();
        } catch (Exception e)
        { /* ignore */
        }
      }
      if (bis != null)
      {
        try
        {
          bis.close();
        } catch (Exception e)
        { /* ignore */
        }
      }
      if (baos != null)
      {
        try
        {
          baos.close();
        } catch (Exception e)
        { /* ignore */
        }
      }
    }
  }


  /**
   * Creates JME_REPOSITORY_BIN entries.
   * 
   * @param xmlDoc Owner XMLDocument
   * 
   * @param parentElem Parent element to attach this entry to.
   * 
   * @param serviceID The service id from registered bins.
   * 
   * @param binIDs array of bin IDs.
   */
  private void appendRepositoryBin(XMLDocument xmlDoc, Element parentElem,
                                   long serviceID, long[] binIDs)
    throws IOException
  {
    // Writes one link record per bin, all carrying the same SERVICE_ID; these are attached after
    // all JME_REGISTERED elements of the same SERVICE element.
    for (int i = 0; i < binIDs.length; i++)
    {
      long binID = binIDs[i];
      Element repositoryBinElem = xmlDoc
        .createElement("JME_REPOSITORY_BIN");
      repositoryBinElem.setAttribute("SERVICE_ID",
                                     Long.toString(serviceID));
      repositoryBinElem.setAttribute("BIN_ID", Long
        .toString(binID));
      parentElem.appendChild(repositoryBinElem);

    }
  }


  /**
   * Prints a label for a DOM node type constant, and "UNKNOWN NODE TYPE!" for any value that
   * matches none of the listed constants.
   */
  private void printNodeType(short nodeType)
  {
    if (nodeType == Node.ATTRIBUTE_NODE)
    {
      System.out.println("NODE TYPE: ATTRIBUTE");
    } else if (nodeType == Node.CDATA_SECTION_NODE)
    {
      System.out.println("NODE TYPE: CDATA SECTION");
    } else if (nodeType == Node.COMMENT_NODE)
    {
      System.out.println("NODE TYPE: COMMENT");
    } else if (nodeType == Node.DOCUMENT_FRAGMENT_NODE)
    {
      System.out.println("NODE TYPE: DOCUMENT FRAGMENT");
    } else if (nodeType == Node.DOCUMENT_NODE)
    {
      System.out.println("NODE TYPE: DOCUMENT");
    } else if (nodeType == Node.DOCUMENT_TYPE_NODE)
    {
      System.out.println("NODE TYPE: DOCUMENT TYPE");
    } else if (nodeType == Node.ELEMENT_NODE)
    {
      System.out.println("NODE TYPE: ELEMENT");
    } else if (nodeType == Node.ENTITY_NODE)
    {
      System.out.println("NODE TYPE: ENTITY");
    } else if (nodeType == Node.ENTITY_REFERENCE_NODE)
    {
      System.out.println("NODE TYPE: ENTITY REFERENCE");
    } else if (nodeType == Node.NOTATION_NODE)
    {
      System.out.println("NODE TYPE: NOTATION");
    } else if (nodeType == Node.PROCESSING_INSTRUCTION_NODE)
    {
      System.out.println("NODE TYPE: PROCESSING INSTRUCTION");
    } else if (nodeType == Node.TEXT_NODE)
    {
      System.out.println("NODE TYPE: TEXT");
    } else
    {
      System.out.println("UNKNOWN NODE TYPE!");
    }
  }


  public static void main(String[] argv)
  {
    J2MEUtil.setProxyMode("standalone");

    FileInputStream fis = null;
    Writer fw = null;
    try
    {
      String usage = "J2MEProxyMigrationStandalone export <xml file>";
      String action = null;

      // Both an action and a file name are required; any arguments after the second are ignored.
      if (argv.length < 2)
      {
        System.out.println(usage);
        return;
      }
      action = argv[0];
      if (action == null)
      {
        System.out.println(usage);
        return;
      }

      // The action is matched without regard to case, so "EXPORT" also works; any other action
      // prints the usage line.
      if (action.equalsIgnoreCase("export"))
      {
        String fileName = argv[1];
        // The output file is created or truncated before the export runs, so a failed export can
        // leave an empty file behind.
        fw = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8");
        J2MEProxyMigrationStandalone proxyMigrate = new J2MEProxyMigrationStandalone();
        String exportXML = proxyMigrate.exportData();
        fw.write(exportXML);
        // Success text comes from the shared message bundle and is printed only after the whole
        // string has been written to the writer.
        System.out.println(J2MEUtil.messages.getString("export.done"));
      } else
      {
        System.out.println(usage);
      }

    } catch (Exception e)
    {
      // Exceptions print a localized prefix with the message, then the stack trace; the Throwable
      // branch below also catches errors such as OutOfMemoryError.
      System.out.println(J2MEUtil.messages.getString("error.migrate.colon")+ " " + e
          .getLocalizedMessage());
	    e.printStackTrace();        
      
    } catch (Throwable t)
    {
    	t.printStackTrace();
    	System.out.println(J2MEUtil.messages.getString("error.migrate.colon") + " "
                + t.getLocalizedMessage());
    } finally
    {
      if (fis != null)
      {
        try
        {
          fis.close();
        } catch (Exception e)
        { /* ignore */
        }
      }

      // Closing the writer flushes its buffered characters to the file, so the export text only
      // reaches the file here.
      if (fw != null)
      {
        try
        {
          fw.close();
        } catch (Exception e)
        { /* ignore */
        }
      }
    }
  }
}
