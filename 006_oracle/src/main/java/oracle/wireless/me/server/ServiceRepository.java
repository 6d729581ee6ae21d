package oracle.wireless.me.server;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;



public class ServiceRepository 
{
  // class loaders for namespace + classpath which are already loaded
  private static Hashtable classLoaderHash = new Hashtable();
  
  // services and namespaces currently registered in repository.  The namespace 
  // is the top level hash key.
  private static Hashtable serviceHash = new Hashtable();

  // services and namespaces currently registered description
  private String servicesDesc = null;

  private static ServiceRepository srInstance = null;
  private static volatile boolean srInitialized  = false;
  private String serviceRepositoryLoc = null;


  static ServiceRepository getInstance () throws Exception
  {
    if (!srInitialized)
    {
      synchronized (ServiceRepository.class)
      {
        if (srInstance == null)
        {
          srInstance = new ServiceRepository ();
          srInstance.loadRepository();
          srInitialized = true;
        }
      }
    }

    return srInstance;
  }

  /**
   * The home only affects the location if it is set before the first instance is created, because
   * the constructor reads the location once.
   */
  static ServiceRepository getInstance (String j2meServerHome) throws Exception
  {
    J2MEUtil.setJ2MEServerHome(j2meServerHome);
    return getInstance();
  }
  
  
  private ServiceRepository () throws Exception
  {
    serviceRepositoryLoc = J2MEUtil.getModeSupportObject().getServiceRepositoryDir();
  }
  
  
  String getRepositoryLocation()
  {
    return serviceRepositoryLoc;
  }


  String getRepositoryDescription (boolean refresh)
  {
    // The description is cached in servicesDesc. If a rebuild throws, the previous value, possibly
    // null, is returned.
    if (refresh || servicesDesc == null) 
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream ();
      try 
      {
        XMLDocument xmlRepository  = new XMLDocument ();
        Element definitionsElem = xmlRepository.createElement ("definitions");
        xmlRepository.appendChild (definitionsElem);

        for (Enumeration nsEnum = serviceHash.keys(); nsEnum.hasMoreElements(); ) 
        {
          // write out namespace header
          
          String namespace = (String)nsEnum.nextElement();
          
          Hashtable namespaceHash = (Hashtable)serviceHash.get(namespace);
          
          Element namespaceElem = xmlRepository.createElement ("namespace");
          namespaceElem.setAttribute("name", namespace);
          definitionsElem.appendChild(namespaceElem);
          
          // for each namespace, write out the list of services in that 
          // namespace
          
          for (Enumeration servEnum = namespaceHash.keys(); servEnum.hasMoreElements(); ) 
          {
            Object serviceObject = namespaceHash.get (servEnum.nextElement());
            
            // ignore delete events which are just strings.
            
            if( serviceObject instanceof String )
              continue;
            
            Document xmlDoc = (Document)serviceObject;
            Element xmlElem = xmlDoc.getDocumentElement ();
            
            // Deep import is needed because the service element belongs to another document and
            // cannot be appended directly.
            namespaceElem.appendChild (xmlRepository.importNode (xmlElem,true));
          }
        }
        
        ((oracle.xml.parser.v2.XMLElement) definitionsElem).print (baos);
        
        // we will generate the repository if needed but we will hold onto the
        // result.
        
        servicesDesc = baos.toString("UTF-8");
	   } 
      catch (Exception e) 
      {
        J2MEProxyServerLog.getInstance().LogException2("ServiceRepository","getRepositoryDescription",e);
        e.printStackTrace(System.err);
      } 
      finally {
        try {  baos.close (); } catch (Exception e) {} 
      }
    }
    
    return servicesDesc;
  }
  
  
  /**
   * Synchronized so that concurrent registration events do not interleave their hash updates with
   * the description rebuild that follows.
   */
  synchronized void reloadRepository (String event, String serviceName, String namespace)
  {
    // A delete keeps the service key but replaces its document with the event string. Readers of
    // serviceHash must skip String values.
    if (event != null && event.equals (RegistrationManager.DELETE_EVENT)) 
    {
      Hashtable singleNamespaceHash = (Hashtable)serviceHash.get (namespace);
  
      // A delete in a namespace that was never loaded is ignored.
      if (singleNamespaceHash != null)
        singleNamespaceHash.put (serviceName, event);
    } 
    else 
    { 
      BufferedReader bf = null;
      
      try {
        // With no repository location nothing is reloaded, but the description and Repository
        // below are still refreshed.
        if (serviceRepositoryLoc != null) {
          bf = J2MEUtil.getModeSupportObject().reloadRepository(namespace, serviceName, serviceRepositoryLoc);
          loadRepository (namespace, serviceName, bf, true);
        }
      } catch (Exception e) {
        J2MEProxyServerLog.getInstance().LogException2("ServiceRepository","reloadRepository",e);
        e.printStackTrace(System.err);
      }
      finally {
        if (bf != null) {
          try {bf.close ();} catch (Exception e) {}
          bf = null;
        }
      }
    } 
    
    // Every event invalidates the cached description, then Repository reloads from it.
    getRepositoryDescription(true);
    Repository.getInstance().load (false);
  }

  

  void loadRepository (String namespace, String serviceName, BufferedReader in, boolean clearClassLoader)
  { 
    try
    {
      if (in != null) 
      {
	   	  // The declaration is prepended, so the reader supplies only the body. Line breaks are
	   	  // restored because readLine strips them.
	   	  StringBuffer repoXml = new StringBuffer ("<?xml version=\"1.0\" ?>\n");
      	
        String line;
        
        try {
          while ((line = in.readLine ())  != null) {
            repoXml.append (line);
            repoXml.append ("\n");
          }
        }
        catch (IOException ioe) {
          J2MEProxyServerLog.getInstance().LogException2("ServiceRepository","loadRepository",ioe);
          ioe.printStackTrace(System.err);
        }
      	
      	StringReader repoReader = new StringReader (repoXml.toString());  
      	 
      	DOMParser ora_parser = new DOMParser ();
      	ora_parser.setPreserveWhitespace (false);
      	ora_parser.parse (repoReader);
      
      	XMLDocument doc = ora_parser.getDocument ();
      	
      	// currently serviceHash has a top level hash which is a hash by namespace.
      	// below that, we have a hash of the services (serviceName) within the 
      	// namespace.
      
        Hashtable singleNamespaceHash = (Hashtable)serviceHash.get (namespace);
        boolean newNamespaceHash = false;
      
        if (singleNamespaceHash == null) {
          singleNamespaceHash = new Hashtable ();
          newNamespaceHash = true;
        }
    
        singleNamespaceHash.put (serviceName, doc);
    
        // A namespace table is published only once it holds its first service.
        if(newNamespaceHash) 
          serviceHash.put (namespace, singleNamespaceHash);
      
        // get the classpath for the service
      
        Element serviceDesc = doc.getDocumentElement ();
        String classpath = serviceDesc.getAttribute ("classpath");
      
        // Correct the classpath for the namespace

        classpath = J2MEUtil.getModeSupportObject().correctClassPath(classpath, namespace);

        // The key must match getClassLoader's key, built from the corrected classpath. Removing it
        // forces a fresh loader with the reloaded classes. An initial load registers a dispatcher
        // handler instead.
        if (clearClassLoader)
          classLoaderHash.remove (namespace + "." + classpath);
        else 
          J2MEServiceDispatcher.addHandler (namespace, serviceName, true);
      }
    } catch (Exception e) {
      J2MEProxyServerLog.getInstance().LogException2("ServiceRepository","loadRepository",e);
      e.printStackTrace(System.err);
    } finally {
      // The reader is always closed here, even when the caller closes it again.
      if (in != null)
        try { in.close (); } 
        catch (Exception e) {}
    }
  }
  
  
  private void loadRepository ()
  {
    // A blank location leaves the repository empty.
    if (serviceRepositoryLoc != null && serviceRepositoryLoc.trim().length() > 0) 
    {
      J2MEUtil.getModeSupportObject().loadRepository(serviceRepositoryLoc);
    }      
  }
  
  

  private static synchronized URLClassLoader getClassLoader (String classpath, String namespace) throws Exception
  {
    // Loaders are keyed per namespace and classpath, so the same classpath in two namespaces gets
    // separate loaders and separate copies of its classes.
    URLClassLoader ret = (URLClassLoader)classLoaderHash.get (namespace + "." + classpath);
  
    if (ret != null) 
      return ret;
      
    URL[] urls = getClassUrls (classpath);
  
    // the thread's context class loader is the parent
    ret = new URLClassLoader(urls,Thread.currentThread().getContextClassLoader());
  
    classLoaderHash.put (namespace + "." + classpath, ret);
  
    return ret;
  }
  

  // Load class from fully qualified name.
  static Class loadClass (String classpath, String className, String namespace) throws Exception
  {
    URLClassLoader loader = getClassLoader (classpath, namespace);
    // Passing true runs the class's static initializers on first load.
    return Class.forName (className, true, loader);
  }


  static URL[] getClassUrls (String classpath) throws ServiceRegistrationException 
  {
    try 
    {
      // parse the class directory/jar list and generate urls that can be used with
      // url classloader.
      
      Vector urls = new Vector ();
      // Entries are separated by ';'. Empty entries are skipped, and an empty classpath yields
      // zero URLs.
      StringTokenizer st = new StringTokenizer (classpath, ";");
      
      while (st.hasMoreTokens ()) 
      {
        String urlStr = st.nextToken ();
        String urlStrLC = urlStr.toLowerCase ();
        
        // A jar or zip file is not interpreted as a directory.
        // a url with a trailing '/' is assumed to be a directory.
        // If a url does not have a trailing / or is not a jar
        // or zip file, then we assume we have a directory and 
        // add the '/' so we can later try to read [classname].class out of it.
        
        if (!(urlStrLC.endsWith (".jar") || urlStrLC.endsWith (".zip"))
              && !urlStr.endsWith("/"))
          urlStr += "/";
          
        // An entry without a known protocol throws MalformedURLException, which is wrapped below.
        URL url = new URL (urlStr);
        
        urls.addElement (url);
      }
      
      // The zero-length array only supplies the element type, so the result is URL[].
      URL[] ret = new URL[0];
      ret = (URL[])urls.toArray (ret);
      
      return ret;
    } catch (Exception e) {
      J2MEProxyServerLog.getInstance().LogException2("ServiceRepository","getClassUrls",e);
      // If it's already a ServiceRegistrationException, just rethrow it
      if(e instanceof ServiceRegistrationException) {
        // This resets the stack trace to this point before rethrowing.
        e.fillInStackTrace();
        throw (ServiceRegistrationException)e;
      }
      
      // Otherwise, wrap it.
      ServiceRegistrationException sre = new ServiceRegistrationException (e);
      sre.fillInStackTrace();
      throw sre;
    }
  }


}
