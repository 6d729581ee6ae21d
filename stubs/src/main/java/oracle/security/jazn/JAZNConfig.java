/*
 * Stand-in for the security framework's configuration (oracle.security.jazn.JAZNConfig). It reads
 * the XML file named by the system property oracle.security.jazn.config:
 *
 *   <jazn location="jazn-data.xml">
 *     <property name="..." value="..."/>
 *   </jazn>
 *
 * location names the XML realm file (relative to the config file's folder), served by
 * spi.xml.XMLRealmManager. Without the system property the config is empty: no properties and no
 * realm manager.
 */
package oracle.security.jazn;

import java.io.File;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.security.jazn.realm.RealmManager;
import oracle.security.jazn.spi.xml.XMLRealmManager;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JAZNConfig {
  public static final String CONFIG_PROPERTY = "oracle.security.jazn.config";

  private static JAZNConfig config;

  private final Properties properties = new Properties();
  private File realmFile;
  private RealmManager realmManager;

  private JAZNConfig(String configFile) {
    if (configFile == null)
      return;
    File file = new File(configFile);
    try {
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(file).getDocumentElement();
      NodeList props = root.getElementsByTagName("property");
      for (int i = 0; i < props.getLength(); i++) {
        Element p = (Element) props.item(i);
        properties.setProperty(p.getAttribute("name"), p.getAttribute("value"));
      }
      if (root.hasAttribute("location"))
        realmFile = new File(file.getAbsoluteFile().getParentFile(), root.getAttribute("location"));
    } catch (Exception e) {
      throw new IllegalStateException("Cannot read JAZN config " + configFile + ": " + e.getMessage(), e);
    }
  }

  /** The process-wide config, read on first use. */
  public static synchronized JAZNConfig getJAZNConfig() {
    if (config == null)
      config = new JAZNConfig(System.getProperty(CONFIG_PROPERTY));
    return config;
  }

  public String getProperty(String name) {
    return properties.getProperty(name);
  }

  /** The realm manager of the configured realm file (always the same one), or null if none. */
  public synchronized RealmManager getRealmManager() throws JAZNException {
    if (realmManager == null && realmFile != null)
      realmManager = new XMLRealmManager(realmFile);
    return realmManager;
  }
}
