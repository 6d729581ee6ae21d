/*
 * Stand-in for the security framework's XML realm provider
 * (oracle.security.jazn.spi.xml.XMLRealmManager): a small XML realm file, read at start and
 * written back by persist():
 *
 *   <jazn-data>
 *     <realm name="example.com">
 *       <user name="admin" credentials="{SHA-256}base64 digest of the password"/>
 *     </realm>
 *   </jazn-data>
 */
package oracle.security.jazn.spi.xml;

import java.io.File;
import java.io.FileOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.security.jazn.JAZNException;
import oracle.security.jazn.realm.Realm;
import oracle.security.jazn.realm.RealmManager;
import oracle.security.jazn.realm.UserManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLRealmManager extends RealmManager {
  private final File file;
  private final Document document;

  public XMLRealmManager(File file) throws JAZNException {
    this.file = file;
    try {
      document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    } catch (Exception e) {
      throw new JAZNException("Cannot read realm file " + file + ": " + e.getMessage(), e);
    }
  }

  public Realm getRealm(String name) {
    NodeList realms = document.getDocumentElement().getElementsByTagName("realm");
    for (int i = 0; i < realms.getLength(); i++) {
      Element realm = (Element) realms.item(i);
      if (realm.getAttribute("name").equals(name))
        return new XMLRealm(realm);
    }
    return null;
  }

  /** Writes the realm file back with the changes made since it was read. */
  public synchronized void persist() throws JAZNException {
    try (FileOutputStream out = new FileOutputStream(file)) {
      TransformerFactory.newInstance().newTransformer()
          .transform(new DOMSource(document), new StreamResult(out));
    } catch (Exception e) {
      throw new JAZNException("Cannot write realm file " + file + ": " + e.getMessage(), e);
    }
  }

  static class XMLRealm extends Realm {
    private final Element element;

    XMLRealm(Element element) {
      this.element = element;
    }

    public UserManager getUserManager() {
      return new XMLUserManager(element);
    }

    public String getName() {
      return element.getAttribute("name");
    }
  }
}
