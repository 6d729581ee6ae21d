package oracle.wireless.sdk.model;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Iterator;

import oracle.panama.model.Transformer;
import oracle.wireless.sdk.SdkException;
import oracle.wireless.sdk.util.Logger;
import oracle.wireless.sdk.util.XML;
import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.parser.v2.DTD;

public class SdkRepository {

  private File repositoryDir;
  private boolean autoreloadDevices;
  private boolean autoreloadTransformers;
  private HashMap xforms;
  private HashMap devices;
  private boolean loaded;

  /**
   * Creates a SdkRepository object.
   * @param repositoryDir the name of the directory containing repository files
   * @throws IllegalArgumentException if repositoryDir is not a directory
   * @throws NullPointerException if repositoryDir == null
   * @throws SdkException if something else goes wrong
   */
  public SdkRepository(File repositoryDir, 
                       boolean autoreloadDevices, 
                       boolean autoreloadTransformers) 
    throws SdkException {
    // A null directory throws here, at the isDirectory call.
    this.repositoryDir = repositoryDir;
    if (!repositoryDir.isDirectory()) {
      throw new IllegalArgumentException();
    }
    this.autoreloadDevices = autoreloadDevices;
    this.autoreloadTransformers = autoreloadTransformers;
    // The maps are not synchronized. They are filled only inside the synchronized load.
    this.xforms = new HashMap(10, 0.75f);
    this.devices = new HashMap(10, 0.75f);
  }

  public File getRepositoryDir() {
    return repositoryDir;
  }

  /**
   * Loads repository files from the directory specified
   * when the SdkRepository was created
   * @throws IllegalArgumentException if the XFORM subdirectory is not a directory
   * @throws SdkException if something else goes wrong
   */
  public synchronized void load() throws SdkException {
    if (this.loaded) {
      return;
    }
    // The flag is set before loading, so a load that throws partway is never retried. Later calls
    // keep whatever was loaded.
    this.loaded = true;
    loadXform();
    loadDevices();
    // get and cache delivery context metadata
    DeliveryContextMetaDataImpl.getInstance();
  }

  /**
   * Finds and returns the transformer with the name specified in the
   * parameter.
   * @param name the name of the transformer to find
   * @return the transformer with the name specified in the parameter, or
   *   null if no such transformer exists
   */
  public Transformer getTransformer(String name) {
    // Returns null for every name until load has run.
    return (Transformer)this.xforms.get(name);
  }

  /**
   * Finds and returns the device with the name specified in the parameter.
   * @param name the name of the device to find
   * @return the device with the name specified in the parameter, or
   *   null if no such device exists
   */
  public SdkDeviceV2 getDevice(String name) {
    return (SdkDeviceV2) this.devices.get(name);
  }

  /**
   * Find and returns all unique device names in the repository.
   * @return Iterator through unique device names
   */
  public Iterator getAllDeviceNames() {
    // Iterates the live key set. Entries are added only during load.
    return this.devices.keySet().iterator();
  }

  private void loadXform() throws SdkException {
    Logger logger = Logger.getInstance();
    int logLevel = logger.getLogLevel();

    File xformDir = new File(this.repositoryDir, "XFORM");
    // Thrown out of load after the loaded flag is already set.
    if (!xformDir.isDirectory()) {
      throw new IllegalArgumentException();
    }

    // load transformers from JTRA files
    File[] javaXforms = xformDir.listFiles(new FileFilter () {
      public boolean accept(File pathname) {
        // The extension match ignores case.
        return pathname.isFile() && pathname.getName().toLowerCase().endsWith(".xml");
      }
    });

    for (int i = 0; i < javaXforms.length; ++i) {
      File xmlFile = javaXforms[i];
      try {
        if (logLevel >= Logger.LOG_LEVEL_DEBUG) {
          logger.logDebug("Loading Java Transfomer from file \"" +
            xmlFile.getAbsolutePath() + "\"");
        }
        // The constructor logs its own parse errors instead of throwing, so a malformed file is
        // still registered. Only runtime exceptions reach the catch below.
        SdkJavaTransformer javaXformer = new SdkJavaTransformer(xmlFile);
        String xformerName = javaXformer.getName();
        // A later file with the same transformer name replaces the earlier one.
        this.xforms.put(xformerName, javaXformer);
        if (logLevel >= Logger.LOG_LEVEL_DEBUG) {
          logger.logDebug("SUCCESS: Java Transformer from file \"" +
            xmlFile.getAbsolutePath() + "\" was loaded!");
        }
      } catch (Exception e) {
        logger.logError("Unable to load Java Transformer from file \"" +
          xmlFile.getAbsolutePath() + "\"");
        logger.logError(new SdkException(e));
      }
    }

    final File[] markupDirs = xformDir.listFiles(new FileFilter () {
      public boolean accept(File pathname) {
        return pathname.isDirectory();
      }
    });

    for (int i = 0; i < markupDirs.length; ++i) {
      // we have markup language type directory name
      final String maxmlType = markupDirs[i].getName();

      final File[] versionDirs = markupDirs[i].listFiles(new FileFilter () {
        public boolean accept(File pathname) {
          return pathname.isDirectory();
        }
      });

      for (int j = 0; j < versionDirs.length; j++) {
        final File subDir = versionDirs[j];
        final String version = subDir.getName();

        File[] xslFiles = subDir.listFiles(new FilenameFilter () {
          public boolean accept(File dir, String name) {
            return subDir.equals(dir) &&
              name != null &&
              name.toLowerCase().endsWith(".xsl");
          }
        });

        File[] xsdFiles = subDir.listFiles(new FilenameFilter () {
          public boolean accept(File dir, String name) {
            return subDir.equals(dir) && 
              name != null && 
              name.toLowerCase().endsWith(".xsd");
          }
        });
        XMLSchema schema = null;
        // Only the first schema and the first DTD in listing order are used. File.listFiles gives
        // no guaranteed order.
        if (xsdFiles != null && xsdFiles.length > 0) {
          schema = XML.makeXMLSchema(xsdFiles[0]);
        }

        File[] dtdFiles = subDir.listFiles(new FilenameFilter () {
          public boolean accept(File dir, String name) {
            return subDir.equals(dir) &&
              name != null &&
              name.toLowerCase().endsWith(".dtd");
          }
        });
        DTD dtd = null;
        if (dtdFiles != null && dtdFiles.length > 0) {
          dtd = XML.makeDTD(dtdFiles[0]);
        }

        for (int k = 0; k < xslFiles.length; ++k) {
          if (xslFiles[k] != null && xslFiles[k].isFile()) {
            if (logLevel >= Logger.LOG_LEVEL_DEBUG) {
              logger.logDebug("Loading XSL stylesheet from file \"" +
                xslFiles[k].getAbsolutePath() + "\"");
            }

            // Java transformers are loaded first. A stylesheet name equal to one of them is
            // logged and skipped, and the Java transformer is kept.
            cacheTransformer(subDir, xslFiles[k], schema, dtd, maxmlType, version);

            if (logLevel >= Logger.LOG_LEVEL_DEBUG) {
              logger.logDebug("SUCCESS: XSL stylesheet from file \"" +
                xslFiles[k].getAbsolutePath() + "\" was loaded!");
            }
          }
        }
      }
    }
  }

  private void cacheTransformer(File parentDir,
    File xslFile,
    XMLSchema schema,
    DTD dtd,
    String maxmlType,
    String version) throws SdkException {
    String fileName = xslFile.getName();
    // Strips the four-character ".xsl" suffix, so "wml.xsl" becomes "wml".
    String name = fileName.substring(0, fileName.length() - 4);
    // Retrieve transformer object by name
    Object cached = this.xforms.get(name);
    if (cached != null && !(cached instanceof SdkXslTransformer)) {
      Logger.getInstance().logError("Unable to load XSL stylesheet from file \"" +
        xslFile.getAbsolutePath() + "\": name \"" + name + "\" is already used by a Java Transformer");
      return;
    }
    SdkXslTransformer xform = (SdkXslTransformer)cached;
    // If transformer is not in the cache
    if (xform == null) {
      // Create a new one
      xform = new SdkXslTransformer(name, xslFile, schema, dtd, this.autoreloadTransformers, maxmlType, version);
      // The same stylesheet name in other type or version directories is added to this one
      // transformer, not cached again.
      this.xforms.put(name, xform);
    } else {
      // add stylesheet 
      xform.addStylesheet(xslFile, parentDir, schema, dtd);
    }
  }

  private void loadDevices() throws SdkException {
    // Only top-level files are read. The XFORM directory is not a file and its contents are not
    // listed.
    File[] xmlFiles = this.repositoryDir.listFiles(new FilenameFilter () {
      public boolean accept(File dir, String name) {
        return repositoryDir.equals(dir) &&
          name != null &&
          name.toLowerCase().endsWith(".xml");
      }
    });

    Logger logger = Logger.getInstance();
    int logLevel = logger.getLogLevel();

    for (int i = 0; i < xmlFiles.length; ++i) {
      if (logLevel >= Logger.LOG_LEVEL_DEBUG) {
        logger.logDebug("Loading device info from file \"" +
          xmlFiles[i].getAbsolutePath() + "\"");
      }
      // make device name from file name minus trailing .xml
      String fileName = xmlFiles[i].getName();
      // "phone.xml" becomes device "phone". A later file whose lowercase-equivalent name differs
      // only in case gives a separate key.
      String name = fileName.substring(0, fileName.length() - 4);

      // instantiate device object
      SdkDeviceV2 device = null;
      try {
        device = new SdkDeviceV2(xmlFiles[i], this.autoreloadDevices);
      } catch (SdkException ex) {
        logger.logError(ex);
        // A device that fails to load is logged and skipped, and the rest still load.
        continue;
      }

      // put device info into memory cache
      this.devices.put(name, device);

      if (logLevel >= Logger.LOG_LEVEL_DEBUG) {
        logger.logDebug("SUCCESS: Device info from file \"" +
          xmlFiles[i].getAbsolutePath() + "\" was loaded!");
      }
    }
  }
}
