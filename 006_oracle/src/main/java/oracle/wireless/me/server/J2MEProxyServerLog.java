package oracle.wireless.me.server;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import javax.servlet.ServletContext;

/**
 * Log of the J2ME proxy server. Lines go to j2meproxy.log in the log directory of J2MEUtil when
 * one is set; else errors go to the servlet context's log when the servlet started the log, or to
 * System.err, and requests are not logged.
 */
public class J2MEProxyServerLog
{
  static final String LOG_FILE = "j2meproxy.log";

  private static J2MEProxyServerLog instance = null;
  private ServletContext context = null;

  private J2MEProxyServerLog()
  {
  }

  public static synchronized J2MEProxyServerLog getInstance()
  {
    if (instance == null)
      instance = new J2MEProxyServerLog();
    return instance;
  }

  public static synchronized J2MEProxyServerLog getInstance(ServletContext context)
  {
    getInstance().context = context;
    return instance;
  }

  public void LogError(String className, String method, String message)
  {
    write("ERROR", className + "." + method + ": " + message, true);
  }

  public void LogException2(String className, String method, Exception e)
  {
    StringWriter trace = new StringWriter();
    e.printStackTrace(new PrintWriter(trace));
    write("EXCEPTION", className + "." + method + ": " + trace, true);
  }

  public void LogRequest(String host, String address, String namespace, String serviceName,
                         String sessionId)
  {
    write("REQUEST", host + " (" + address + ") " + namespace + "." + serviceName
          + " session " + sessionId, false);
  }

  private synchronized void write(String level, String text, boolean error)
  {
    String line = new Date() + " [" + level + "] " + text;
    String dir = J2MEUtil.getLogDirectory();
    if (dir != null && dir.trim().length() > 0)
    {
      try (FileWriter out = new FileWriter(new File(dir, LOG_FILE), true))
      {
        out.write(line + System.lineSeparator());
        return;
      }
      catch (IOException e)
      {
        // falls through to the other targets
      }
    }
    if (!error)
      return;
    if (context != null)
      context.log(line);
    else
      System.err.println("[J2MEProxyServer] " + line);
  }
}
