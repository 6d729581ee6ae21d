package oracle.wireless.sdk.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import oracle.panama.http.HttpConstants;
import oracle.wireless.sdk.SdkException;
import oracle.wireless.sdk.SdkRequestWrapper;
import oracle.wireless.sdk.SdkTranscoder;
import oracle.wireless.sdk.rt.SdkServiceContext;

import org.w3c.dom.Element;

/**
 *  Logger class used for logging information.
 */
public class Logger {

  /**
   * Log level specifying logging of extremely detailed debug information for tracing the processing of 
   * each request for each string in the model, for each card, etc. 
   */
  public static final String SEVERITY_DEBUG_RT = "DEBUG_RT";

  /**
   * Log level specifying logging of detailed debug information
   */
  public static final String SEVERITY_DEBUG = "DEBUG";

  /**
   * Log level specifying logging of low-priority informational messages.
   */  
  public static final String SEVERITY_INFO = "INFO";

  /**
   * Log level specifying logging of warning messages.
   */  
  public static final String SEVERITY_WARNING = "WARNING";

  /**
   * Log level specifying logging of error messages.
   */  
  public static final String SEVERITY_ERROR = "ERROR";

  /**
   * LOG_LEVEL_DEBUG_RT(WDK internal logging mode) indicates that all messages are captured. 
   */  
  public static final int LOG_LEVEL_DEBUG_RT = 4;

  /**
   * LOG_LEVEL_DEBUG indicates that all but DEBUG_RT messages are captured. 
   */
  public static final int LOG_LEVEL_DEBUG = 3;

  /**
   * LOG_LEVEL_INFO indicates that warning, information, and error messages are captured. 
   */
   public static final int LOG_LEVEL_INFO = 2;

  /**
   * LOG_LEVEL_WARNING indicates that warning and error messages are captured. 
   */
   public static final int LOG_LEVEL_WARNING = 1;

  /**
   * LOG_LEVEL_ERROR indicates only error messages are captured.
   */ 
   public static final int LOG_LEVEL_ERROR = 0;

  private static Logger instance = new Logger();

  private static SimpleDateFormat dateFormat =
           new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z");

  private File logFile;
  private PrintWriter logWriter;

  private int logLevel;
  private boolean initialized;

   /**
   * Returns  an instance of a global Logger class
   *
   * @return global Logger class
   */
  public static Logger getInstance() {
    return instance;
  }

  private Logger() {
  }

   /**
   * Initializes a global Logger class.
   *
   * @param context Context of the servlet
   * @throws IOException thrown if there are any problems creating the file or directory.
   */
  public void init(ServletContext context)
    throws IOException {

    // "wdk.log.level" and "wdk.log.file" are read from web.xml; defaults are used when absent.
    String logLevelStr = context.getInitParameter("wdk.log.level");
    if (logLevelStr == null || logLevelStr.length() == 0) {
      logLevelStr = SEVERITY_INFO;
    }

    String logFileStr = context.getInitParameter("wdk.log.file");
    if ((logFileStr == null || logFileStr.length() == 0) && context.getRealPath("/logs") == null) {
      logFileStr = "System.err";
    }
    if (logFileStr == null || logFileStr.length() == 0) {
      String logDirStr = context.getRealPath("/logs");
      File logDir = new File(logDirStr);
      if (!logDir.exists()) {
        logDir.mkdirs();
      }

      logFile = new File(logDir, "wdk.log");
      logFileStr = logFile.getAbsolutePath();
    }

    init(logLevelStr, logFileStr);
  }

   /**
   * This is used by init(ServletContext context) and initializes a global Logger class.
   *
   * @throws IOException thrown if there are any problems creating the file or directory.
   */
  public void init(String logLevelStr, String logFileStr)
    throws IOException {

    Class lock;
    if (loggerClass==null) {
       lock=classForName("oracle.wireless.sdk.util.Logger");
       loggerClass=lock;
    }
    else
       lock=loggerClass;

    synchronized (lock) {

      if (initialized) {
        return;
      }

      // Create a logFile if needed.
      createLogFile(logFileStr);

      // Set the logger level.
      logLevel = LOG_LEVEL_INFO;
      if (logLevelStr != null && logLevelStr.length() > 0) {
        if (SEVERITY_DEBUG.equalsIgnoreCase(logLevelStr)) {
          logLevel = LOG_LEVEL_DEBUG;
        }
        else if (SEVERITY_INFO.equalsIgnoreCase(logLevelStr)) {
          logLevel = LOG_LEVEL_INFO;
        }
        else if (SEVERITY_WARNING.equalsIgnoreCase(logLevelStr)) {
          logLevel = LOG_LEVEL_WARNING;
        }
        else if (SEVERITY_ERROR.equalsIgnoreCase(logLevelStr)) {
          logLevel = LOG_LEVEL_ERROR;
        }
        else if (SEVERITY_DEBUG_RT.equalsIgnoreCase(logLevelStr)) {
          logLevel = LOG_LEVEL_DEBUG_RT;
        }
      }

      // Start logging.
      logWriter.println("\t\t\tStarting up OracleAS WDK...\t:\t" + getCurrentTime());

      // Get all properties from the JVM system properties.
      logWriter.println("Java VM properties");
      Properties props = System.getProperties();
      Enumeration names = props.propertyNames();
      while (names.hasMoreElements()) {
        String name = (String) names.nextElement();
        String value = props.getProperty(name);
        logWriter.println(name + "=" + value);
      }
      logWriter.println();

      initialized = true;

    }
    
  }

  /**
   * Returns the log file.
   *
   * @return the log file, or null when logging to the console.
   */
  public File getLogFile() {
    return logFile;
  }

  /**
   * Returns the log writer.
   *
   * @return PrintWriter the log is written to.
   */
  public PrintWriter getLogWriter() {
    return logWriter;
  }

  /**
   * Returns log level stored by class Logger.
   *
   * @return int number specifying log level.
   */
  public synchronized int getLogLevel() {
    return logLevel;
  }

  /**
   * Sets log level for class Logger.
   * The initial level is taken from the context-param wdk.log.level in the deployment descriptor (web.xml).
   * One can use the constants:
   * LOG_LEVEL_DEBUG_RT(4) indicates that all messages are captured
   * LOG_LEVEL_DEBUG(3) indicates that all but DEBUG_RT messages are captured
   * LOG_LEVEL_INFO (2) indicates that warning, information, and error messages are captured
   * LOG_LEVEL_WARNING (1) indicates that warning and error messages are captured
   * LOG_LEVEL_ERROR (0) indicates only error messages are captured
   *
   * @param level number specifying log level.
   */
  public synchronized void setLogLevel(int level) {
    logLevel = level;
  }

  /**
   * Gets the log level name.
   *
   * @return log level name as a String.
   */
  public String getLogLevelName() {
    int level = getLogLevel();
    return getLogLevelName(level);
  }

  /**
   * This is used by getLogLevelName() and gets the log level name.
   *
   * @return log level name as a String.
   */
  public static String getLogLevelName(int level) {
    String rv;
    switch (level) {
      case LOG_LEVEL_ERROR:
        rv = SEVERITY_ERROR;
      break;
      case LOG_LEVEL_WARNING:
        rv = SEVERITY_WARNING;
      break;
      case LOG_LEVEL_INFO:
        rv = SEVERITY_INFO;
      break;
      case LOG_LEVEL_DEBUG_RT:
        rv = SEVERITY_DEBUG_RT;
      break;
      default:
        rv = SEVERITY_DEBUG;                
    }
    return rv;
  }

  /**
   * Creates a log file for class Logger.
   *
   * @param logFileStr path of the log file, or System.out / System.err
   * @throws IOException thrown if there are any problems creating the file or directory.
   */
  private void createLogFile(String logFileStr)
   throws IOException {
    if ((! "System.out".equals(logFileStr)) && (! "System.out".equalsIgnoreCase(logFileStr)))
    {
      if ((! "System.err".equals(logFileStr)) && (! "System.err".equalsIgnoreCase(logFileStr)))
      {
        logFile = new File(logFileStr);
        File logDir = logFile.getParentFile();
        if (logDir != null && !logDir.exists())
        {
          logDir.mkdirs();
        }
      }
      else
      {
        logWriter = new PrintWriter(System.err, true);            
      }
    }
    else
    {
      logWriter = new PrintWriter(System.out, true);        
    }

    if (logFile != null)
    {
      logWriter = new PrintWriter(new BufferedWriter(new FileWriter(logFile.getPath(),
        true)), true);        
    }
  }

  /**
   * Closes the current log file.
   */
  public void close() {

    Class lock;
    if (loggerClass==null) {
       lock=classForName("oracle.wireless.sdk.util.Logger");
       loggerClass=lock;
    }
    else
       lock=loggerClass;
    
    synchronized (lock) {
      if (logWriter != null) {
        logWriter.println("\t\t\tShutting down OracleAS WDK...\t:\t" + getCurrentTime());
        logWriter.println();
        logWriter.flush();
        if (logFile != null) {
          logWriter.close();
        }
        logWriter = null;
      }
    }
  }

  /**
   * Logs an error message for class Logger.
   *
   * @param msg the message to log.
   */
  public void logError(String msg) {
    if (getLogLevel() < LOG_LEVEL_ERROR) {
      return;
    }
    log(null, SEVERITY_ERROR, msg);
  }

  /**
   * Logs error messages with attached HttpServletRequests for class Logger.
   *
   * @param request HttpServletRequest to be attached
   * @param msg the message to log.
   */
  public void logError(HttpServletRequest request,
                       String msg) {
    if (getLogLevel() < LOG_LEVEL_ERROR) {
      return;
    }
    log(request, SEVERITY_ERROR, msg);
  }

  /**
   * Logs an SdkException error message for class Logger.
   *
   * @param ex exception to be logged.
   */
  public void logError(SdkException ex) {
    logError(null, ex);
  }


  /**
   * Logs an SdkException error message with attached HttpServletRequests for class Logger.
   *
   * @param request HttpServletRequest to be attached.
   * @param ex exception to be logged.
   */
  public void logError(HttpServletRequest request,
                       SdkException ex) {
    if (getLogLevel() < LOG_LEVEL_ERROR) {
      return;
    }

    log(request, SEVERITY_ERROR, ex.getMessage());

    SdkServiceContext sc=SdkTranscoder.lookupServiceContext();
    if (sc == null)
    {
      PrintWriter writer = logWriter;
      if (writer != null) {
        ex.printStackTrace(writer);
      }
    }
    else
    {
      // When a service context is active, output goes to the
      //   log writer of that context.
      PrintWriter localThreadWriter = sc.getLogWriter();
      if (localThreadWriter != null) {
        ex.printStackTrace (localThreadWriter);
      }
    }
  }


  /**
   * Logs an error message for class Logger using Throwable exceptions.
   *
   * @param ex exception to be logged.
   */
  public void logError(Throwable ex) {
    logError(null, ex);
  }


  /**
   * Logs a Throwable error with attached HttpServletRequest.
   *
   * @param request HttpServletRequest to be attached.
   * @param ex exception to be logged.
   */
  public void logError(HttpServletRequest request,
                       Throwable ex) {
    if (getLogLevel() < LOG_LEVEL_ERROR) {
      return;
    }

    log(request, SEVERITY_ERROR, ex.toString());

    SdkServiceContext sc=SdkTranscoder.lookupServiceContext();
    if (sc == null)
    {
      PrintWriter writer = logWriter;
      if (writer != null) {
        ex.printStackTrace(writer);
      }
    }
    else
    {
      // When a service context is active, output goes to the
      //   log writer of that context.
      PrintWriter localThreadWriter = sc.getLogWriter();
      if (localThreadWriter != null) {
        ex.printStackTrace (localThreadWriter);
      }
    }
  }

  /**
   * Logs Warning message.
   *
   * @param msg String to log.
   */
  public void logWarning(String msg) {
    if (getLogLevel() < LOG_LEVEL_WARNING) {
      return;
    }
    log(null, SEVERITY_WARNING, msg);
  }

  /**
   * Logs Information with a classic-style format pattern containing the formatting components.
   *
   * @param request HttpServletRequest to be attached..
   * @param pattern the format pattern.
   * @param args arguments corresponding to the format elements of the pattern.
   */
  public void logInfo(HttpServletRequest request,
                      String pattern,
                      Object[] args) {
    if (getLogLevel() < LOG_LEVEL_INFO) {
      return;
    }
    log(request, SEVERITY_INFO, pattern, args);
  }

  /**
   * Logs the INFO level message with attached HttpServletRequest.
   *
   * @param request HttpServletRequest to be attached.
   * @param msg String to log.
   */
  public void logInfo(HttpServletRequest request,
                      String msg) {
    if (getLogLevel() < LOG_LEVEL_INFO) {
      return;
    }
    log(request, SEVERITY_INFO, msg);
  }

  /**
   * Logs DEBUG level message.
   *
   * @param msg string to log.
   */
  public void logDebug(String msg) {
    logDebug(null, msg);
  }

  /**
   * Logs the DEBUG level message with attached HttpServletRequest.
   *
   * @param request HttpServletRequest to be attached.
   * @param msg string to log.
   */
  public void logDebug(HttpServletRequest request,
                       String msg) {
    if (getLogLevel() < LOG_LEVEL_DEBUG) {
      return;
    }
    log(request, SEVERITY_DEBUG, msg);
  }

  /**
   * Logs extremely detailed debug information for tracing the processing of each request, 
   * for each string in the model, for each card, etc.
   *
   * @param request HttpServletRequest to be attached.
   * @param msg string to log.
   */
  public void logRT(HttpServletRequest request, String msg) {
    if (getLogLevel() < LOG_LEVEL_DEBUG_RT) {
      return;
    }
    log(request, SEVERITY_DEBUG_RT, msg);
  }

  /**
   * Logs debug information about a specified XML element.
   *
   * @param level log level.
   * @param msg  string to log.
   * @param request HttpServletRequest to be attached.
   * @param element XML element to be added to the logs.
   */
  public void logXML(int level,
                     String msg,
                     HttpServletRequest request,
                     Element element) {
    if (getLogLevel() < level) {
      return;
    }
    StringBuffer debugMsg = new StringBuffer(msg);
    debugMsg.append(HttpConstants.LINE_SEPARATOR);
    String data;
    try
    {
      data = XML.toString(element);
    }
    catch (SdkException ex)
    {
      data = ex.getMessage();
    }
    debugMsg.append(data);
    String severity = getLogLevelName(level);
    log(request, severity, debugMsg.toString());
  }


  private void log(HttpServletRequest request,
                   String severity,
                   String pattern,
                   Object[] args) {
    log(request, severity, MessageFormat.format(pattern, args));
  }

  private void log(HttpServletRequest request,
                   String severity,
                   String msg) {

    SdkServiceContext sc=SdkTranscoder.lookupServiceContext();
    String curentTime = getCurrentTime();
    StringBuffer buf = new StringBuffer();

    if (request != null) {
      buf.append(request.getRemoteAddr());
      buf.append(" - - ");
      if (request instanceof SdkRequestWrapper && sc != null) {
        if (sc.getRequest().getSdkSession() != null)
        {
          buf.append(sc.getRequest().getSdkSession().getId());
          buf.append(" - - ");
        }
      }
    }
    buf.append(severity);
    buf.append(" : ");
    buf.append("[");
    buf.append(curentTime);
    buf.append("]");


    String header = buf.toString();

    if (sc == null)
    {
      PrintWriter writer = logWriter;
      if (writer != null) {
        writer.println(header);
        writer.println(msg);
        writer.println();
      }
    }
    else
    {
       // When a service context is active, output goes to the
       // log writer of that context.
        PrintWriter localThreadWriter = sc.getLogWriter();
        if (localThreadWriter != null) {
          localThreadWriter.println(header);
          localThreadWriter.println(msg);
          localThreadWriter.println();
        }
    }
  }

  /**
   * Writes the log message collected in the given
   * service context to the log writer.
   *
   * @param sc SdkServiceContext to be used.
   */
  public void flushLog(SdkServiceContext sc)
  {
    String msg=sc.getLogMsg();
    if (msg==null || msg.length()==0)
      return;
    
    PrintWriter writer = logWriter;
    if (writer != null) {
      writer.println(msg);
    }
  }

  private String getCurrentTime() {
    String curentTime;
    synchronized (dateFormat) {
      curentTime = dateFormat.format(new Date());
    }
    return curentTime;
  }

  static Class loggerClass;
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
