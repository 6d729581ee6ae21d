/*
 * Stand-in for the config-management layer's plug-in registration
 * (oracle.ias.sysmgmt.utility.PluginConfigTool). The plug-in descriptor is an XML file whose root
 * element names the plug-in (<plugin name="...">); the registration is recorded as
 * name=descriptor path in <home>/dcm/config/plugins.properties.
 */
package oracle.ias.sysmgmt.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

public class PluginConfigTool {
  /**
   * Registers the plug-in the descriptor describes. An existing registration of the same name is
   * kept unless replace is true.
   */
  public static void registerPlugin(String home, String descriptor, boolean replace) throws Exception {
    String name = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new File(descriptor)).getDocumentElement().getAttribute("name");
    if (name.length() == 0)
      throw new IllegalArgumentException("Plug-in descriptor " + descriptor + " names no plug-in");

    File registry = new File(home, "dcm" + File.separator + "config" + File.separator + "plugins.properties");
    Properties plugins = new Properties();
    if (registry.exists()) {
      try (InputStream in = new FileInputStream(registry)) {
        plugins.load(in);
      }
    }
    if (plugins.containsKey(name) && !replace)
      return;
    plugins.setProperty(name, new File(descriptor).getAbsolutePath());
    registry.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(registry)) {
      plugins.store(out, "registered plug-ins");
    }
  }
}
