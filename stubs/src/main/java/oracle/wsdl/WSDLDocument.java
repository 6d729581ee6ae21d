// Stand-in for the vendor's WSDL document class oracle.wsdl.WSDLDocument: reads a WSDL 1.1
// document (from a URL or a Reader) with wsdl4j and lists its services by name.
package oracle.wsdl;

import java.io.Reader;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import org.xml.sax.InputSource;

public class WSDLDocument
{
  private final Definition definition;

  public WSDLDocument(URL url) throws WSDLException
  {
    definition = newReader().readWSDL(url.toString());
  }

  public WSDLDocument(Reader reader) throws WSDLException
  {
    definition = newReader().readWSDL(null, new InputSource(reader));
  }

  private static WSDLReader newReader() throws WSDLException
  {
    WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
    reader.setFeature("javax.wsdl.verbose", false);
    return reader;
  }

  public Definitions getDefinitions()
  {
    return new Definitions(definition);
  }

  /** The wsdl4j definition read. */
  public Definition getDefinition()
  {
    return definition;
  }

  /** The document's definitions element. */
  public static class Definitions
  {
    private final Definition definition;

    Definitions(Definition definition)
    {
      this.definition = definition;
    }

    /** The services, keyed by their local name (String), in document order. */
    public Map getServices()
    {
      Map services = new LinkedHashMap();
      for (Iterator it = definition.getServices().values().iterator(); it.hasNext(); )
      {
        Service service = (Service) it.next();
        services.put(service.getQName().getLocalPart(), service);
      }
      return services;
    }
  }
}
