package oracle.wireless.demos.expensereport;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.logging.Logger;

/**
 * Expense Report Applications Configuration Data.
 */
public class Config
{
    private static final Logger logger =
            Logger.getLogger(Config.class.getName());

    /**
     * Replaced by init(File) and by ensureInit(File) when a different file is given, so references
     * obtained earlier keep their old configuration.
     */
    private static Config instance;

    private Currency defaultCurrency;
    private int reportCounter;
    private int receiptCounter;
    private String dataDirPath;
    private File dataDir;
    private File configFile;
    /**
     * Timestamp of configFile after the last complete read or write; senseLastModified compares
     * against it to notice edits made outside this instance.
     */
    private long lastModified;


    /**
     * Returns the singleton Config instance.
     *
     * <p>
     *   This method works mostly as {@link #getInstance()}.
     * </p>
     * <p>
     *   The differences are:
     *   <ul>
     *     <li>
     *       An argument specifies the configuration file to use.
     *     </li>
     *     <li>
     *       If a Config instance has been intialized a call to this
     *       method my return a different instance than the ones returned
     *       by a previous <code>ensureInit</code> call.
     *       <br/>
     *       This occurs in case a different configuration file is given.
     *     </li>
     *   </ul>
     * </p>
     * 
     * @param configFile the configuration file to use
     *
     * @return the singleton Config instance
     *
     * @throws IOException if an I/O error occurs
     *
     * @see #init
     * @see #getInstance
     */
    public static synchronized Config ensureInit(File configFile)
        throws IOException
    {
        // A null file falls back to the default file through getInstance, which keeps any existing
        // instance.
        if (configFile == null)
        {
            return getInstance();
        }
        if (instance == null)
        {
            return init(configFile);
        }
        // Canonical form lets different spellings of the same path match the stored configFile,
        // which init(File) also stores canonical.
        File cf = configFile.getCanonicalFile();
        // The same file keeps the current instance; a different file replaces the singleton.
        if (cf.equals(instance.configFile))
        {
            long t1 = configFile.lastModified();
            long t2 = (instance != null) ? instance.lastModified
                                         : -1L;
            if (t1 != t2)
            {
                instance.init();
            }
        }
        else
        {
            instance = new Config(cf);
        }
        return instance;                            
    }

    /**
     * Initializes the singleton Config instance.
     *
     * <p>
     *   This method works mostly as {@link #getInstance()}.
     * </p>
     * <p>
     *   The differences are:
     *   <ul>
     *     <li>
     *       An argument specifies the configuration file to use.
     *     </li>
     *     <li>
     *       A condition after method has been completed succesfully
     *       is that the last call to {@link #ensureInit(File)} or
     *       {@link #init(File)} returned the singleton Config instance.
     *     </li>
     *   </ul>
     * </p>
     * 
     * @param configFile the configuration file to use
     *
     * @return the singleton Config instance
     *
     * @throws IOException if an I/O error occurs
     *
     * @see #init
     * @see #ensureInit
     */
    public static synchronized Config init(File configFile)
        throws IOException
    {
        // A null file keeps any existing instance rather than replacing it.
        if (configFile == null)
        {
            return getInstance();
        }
        // Stored canonical so that ensureInit can later recognise the same file.
        configFile = configFile.getCanonicalFile();
        // Always a new instance, even for the same file, so state is reread from disk.
        instance = new Config(configFile);
        return instance;                            
    }

    /**
     * Returns the singleton Config instance.
     * 
     * @return the singleton Config instance
     *
     * @see #init
     * @see #ensureInit
     */
    public static synchronized Config getInstance()
    {
        // Created lazily, reading or creating the default file on first use.
        if (instance == null)
        {
            instance = new Config();
        }
        return instance;
    }

    private Config()
    {
        configFile =
            new File(System.getProperty("user.home"), "expense-report-config.xml");
        init();
    }

    private Config(File configFile)
    {
        this.configFile = configFile;
        init();
    }

    /**
     * Returns the data directory used by the application.
     *
     * @return the data directory
     */
    public File getDataDir()
    {
        // The reload check and the field read are both done under the lock.
        synchronized(this)
        {
            senseLastModified();
            return dataDir;
        }
    }

    /**
     * Returns the default currency.
     *
     * @return the default currency
     */
    public Currency defaultCurrency()
    {
        synchronized(this)
        {
            senseLastModified();
            return defaultCurrency;
        }
    }

    /**
     * Returns the next report id.
     *
     * @return the next report id
     */
    public synchronized int nextReportId()
    {
        // Reload first so the counter continues from the value on disk.
        senseLastModified();
        // Post-increment returns the current value and stores the next: a counter of 1500 returns
        // 1500 and keeps 1501.
        int k = reportCounter++;
        // After the counter wraps past Integer.MAX_VALUE to a negative value, numbering restarts
        // at 1.
        if (k < 0)
        {
            reportCounter = 2;
            k = 1;
        }
        // Written at once so the counter survives a restart.
        marshal();
        return k;
    }

    /**
     * Returns the next receipt id.
     *
     * @return the next receipt id
     */
    public synchronized int nextReceiptId()
    {
        senseLastModified();
        int k = receiptCounter++;
        if (k < 0)
        {
            receiptCounter = 2;
            k = 1;
        }
        marshal();
        return k;
    }


    private void init()
    {
        if (configFile.exists())
        {
            try
            {
                unmarshal();
            }
            catch (Exception ex)
            {
                // A malformed file (wrong types, unknown objects) leaves lastModified unchanged,
                // so later accesses try the read again; the file is not rewritten here.
                randomInit();
            }
        }
        else
        {
            dataDir = new File(configFile.getParentFile(), "ExpenseReports");
            dataDir.mkdirs();
            randomInit();
            marshal();
        }
    }

    private void randomInit()
    {
        Random random = new Random();
        // nextInt(1000) yields 0..999, so counters start between 1000 and 1999.
        receiptCounter = 1000 + random.nextInt(1000);
        reportCounter = 1000 + random.nextInt(1000);
        defaultCurrency = Currency.USD;
        dataDir = new File(configFile.getParentFile(), "ExpenseReports");
        dataDir.mkdirs();
    }

    private void senseLastModified()
    {
        // A deleted file reports 0, which also differs, so the next access recreates it.
        if (lastModified != configFile.lastModified())
        {
            init();
        }
    }
    
    // Note, limited exception handling. I/O errors are printed; a first load uses defaults.
    //
    private void unmarshal()
    {
        XMLDecoder decoder = null;
        try
        {
            // Reads must follow the order marshal writes: currency code, report counter, receipt
            // counter, data directory path.
            decoder =
                    new XMLDecoder(new FileInputStream(configFile));
            String s = (String)decoder.readObject();
            defaultCurrency = Currency.valueOf(s);
            reportCounter = (Integer)decoder.readObject();
            receiptCounter = (Integer)decoder.readObject();
            // The fourth object is optional; a file holding only three makes readObject fail, and
            // the default ExpenseReports directory is used.
            try
            {
                s = (String)decoder.readObject();
            }
            catch (Exception e)
            {
                s = null;
            }
            dataDirPath = s;
            dataDir = (s != null) ? new File(s)
                                  : new File(configFile.getParentFile(), "ExpenseReports");
            // A relative path such as "reports" is resolved against the config file's directory.
            if (!dataDir.isAbsolute())
            {
                dataDir = new File(configFile.getParentFile(), dataDir.toString()).getCanonicalFile();
            }
            if (!dataDir.exists())
            {
                dataDir.mkdirs();
            }
            logger.config("dataDir " + dataDir);
            decoder.close();
            // Set only after every read succeeded.
            lastModified = configFile.lastModified();
        }
        catch (IOException e)
        {
            // On the first load nothing was read, so the defaults are used, as for a malformed
            // file. A failed reload keeps the values read before.
            //
            e.printStackTrace();
            if (defaultCurrency == null)
            {
                randomInit();
            }
        }
        finally
        {
            if (decoder != null)
            {
                decoder.close();
            }
        }
    }
    
    // Note, limited exception handling. A configuration file that cannot
    // be opened for writing is only reported.
    //
    private void marshal()
    {
        try
        {
            // Write order must match the order unmarshal reads; a null dataDirPath is written as
            // null and read back as the default directory.
            XMLEncoder encoder =
                new XMLEncoder(new FileOutputStream(configFile));
            encoder.writeObject(defaultCurrency.toString());
            encoder.writeObject(new Integer(reportCounter));
            encoder.writeObject(new Integer(receiptCounter));
            encoder.writeObject(dataDirPath);
            encoder.close();
            // Recording the timestamp of this write keeps senseLastModified from treating it as an
            // outside change.
            lastModified = configFile.lastModified();
        }
        catch (FileNotFoundException e)
        {
            // IGNORE
            //
            e.printStackTrace();
        }
    }

    static Class classForName(String className)
    {
        Class class_ = null;
        try
        {
            class_ = Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return class_;
    }    
}
