package oracle.wireless.sdk.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.panama.rt.util.CharacterTranscoder;

/**
 * A servlet that enables a user to download the SDK's log file.
 *
 * 
 * NOTE: THIS SERVLET IS FOR USE IN DEVELOPMENT ONLY.
 * DO NOT INCLUDE THIS SERVLET IN CONFIGURATIONS FOR DEPLOYMENT.<br /><br />
 *
 */
public class LogFileViewer extends HttpServlet
{
    /**
     * Set during init when the container's ServletConfig class is in the org.apache.tomcat
     * package. It selects the byte-stream download path.
     */
    private boolean tomcat;

    private boolean initialized;
    private Logger logger;
    
    /**
     * <p>Initializes the servlet.</p>
     *
     * @param config
     * @exception ServletException
     */
    public void init(ServletConfig config)
        throws ServletException
    {
        super.init(config);

        // The lock is the LogFileViewer class object, resolved lazily on first use. Init calls
        // from all instances are serialized, while the initialized flag still guards each instance
        // separately.
        synchronized(logFileViewerClass != null ?
          logFileViewerClass : (logFileViewerClass =           
          classForName("oracle.wireless.sdk.util.LogFileViewer")))
        {
            if ( initialized )
            {
                return;
            }
            initialized = true;

            ServletContext context = config.getServletContext();
            logger = Logger.getInstance();
            try
            {
                // Logger initialization failure aborts servlet init as a ServletException.
                logger.init(context);
            }
            catch(IOException ex)
            {
                throw new ServletException(ex);
            }
            Class cl = config.getClass();
            String clName = cl.getName();
            tomcat = clName.startsWith("org.apache.tomcat");
        }
        System.out.println("[LogFileViewer] LogFileViewer initialized.");
    }

    /**
     * <p>Destroys the servlet</p>
     *
     */
    public void destroy()
    {
        super.destroy();
        System.out.println("[LogFileViewer] LogFileViewer destroyed.");
    }

    /**
     * <p>Handle the HTTP GET method by sending the log file
     * contents to the requester.
     * </p>
     *
     * @param req The servlet request we are processing
     * @param res The servlet response we are creating
     *
     * @exception IOException if an input/output error occurs
     * @exception ServletException if a servlet error occurs
     */
    public void doGet(
        HttpServletRequest req,
        HttpServletResponse res)
        throws ServletException, IOException
    {
        // We do not allow caching of content
        res.setHeader("Cache-Control", "no-store");
        res.setHeader("Pragma", "no-cache");
        res.setHeader("Expires", "0");
        
        // Tomcat gets a byte copy with optional compression. Other containers get a character
        // copy.
        if (tomcat)
        {
            doTomcatGet(req, res);
            return;
        }
        Logger logger = Logger.getInstance();
        File file = logger.getLogFile();
        if (file != null && file.exists() && file.isFile())
        {
            String contentType = "text/plain";
            FileReader fr = new FileReader(file);
            // The charset comes from the reader's encoding mapped to its IANA name. It is omitted
            // when there is no mapping or the name is empty.
            String javaEncoding = fr.getEncoding();
            String IANAEncoding = CharacterTranscoder.getIANAEncoding(javaEncoding);
            if (IANAEncoding != null && IANAEncoding.length() > 0)
            {
                contentType = contentType + "; charset=" + IANAEncoding;
            }
            res.setContentType(contentType);
            PrintWriter out = res.getWriter();
            BufferedReader in = new BufferedReader(fr);
            int ch = -1;
            while ((ch = in.read()) != -1)
            {
                out.print((char)ch);
            }
            in.close();
            out.flush();
            out.close();
        }
        else
        {
            // A missing log file, or a path that is not a regular file, yields 404.
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    public void doTomcatGet(
        HttpServletRequest req,
        HttpServletResponse res)
        throws ServletException, IOException
    {
        Logger logger = Logger.getInstance();
        File file = logger.getLogFile();
        if (file != null && file.exists() && file.isFile())
        {
            // The stream is obtained before the content type is set. Choosing it may already have
            // added a Content-Encoding header.
            OutputStream out = getOutputStream(req, res);

            // Set the Content Type of the response
            String fileName = file.getName();
            String contentType =
                getServletContext().getMimeType(fileName);
            if (contentType == null)
            {
                // Used when the container knows no MIME type for the log file's name.
                contentType = "text/plain; charset=ISO-8859-1";
            }
            res.setContentType(contentType);
            try
            {
                returnFile(file, out);
            }
            catch(IOException e)
            {
                // Copy failures are reported as 500 with the exception message while the response
                // is not yet committed.
                if (!res.isCommitted())
                {
                    res.sendError(
                        HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                        "Problem sending file contents: " + e.getMessage());
                }
            }
            out.flush();
            out.close();

        }
        else
        {
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    /**
     * Returns the appropriate <code>OutputStream</code> for a response
     * based upon the client capabilities.
     *
     * @param req The servlet request we are processing
     * @param res The servlet response we are creating
     *
     * @exception IOException if an input/output error occurs
     */
    private static OutputStream getOutputStream(
        HttpServletRequest req,
        HttpServletResponse res)
        throws IOException
    {
        OutputStream out = null;
        String encodings = req.getHeader("Accept-Encoding");
        String contentEncoding = null;
        if (encodings != null)
        {
            encodings = encodings.toLowerCase();
            // gzip is checked before compress. "x-gzip" also contains "gzip", so it lands here
            // too. For example, "gzip, deflate" gives "gzip" and "x-gzip" gives "x-gzip".
            if (encodings.indexOf("gzip") != -1)
            {
                if (encodings.indexOf("x-gzip") != -1)
                {
                    contentEncoding = "x-gzip";
                }
                else
                {
                    contentEncoding = "gzip";
                }

                out = new GZIPOutputStream(res.getOutputStream());
            }
            else if (encodings.indexOf("compress") != -1)
            {
                if (encodings.indexOf("x-compress") != -1)
                {
                    contentEncoding = "x-compress";
                }
                else
                {
                    contentEncoding = "compress";
                }

                // compress is served as a zip archive with a single entry named "Zip Entry". The
                // entry has to be opened before any data is written.
                out = new ZipOutputStream(res.getOutputStream());
                // Make sure you open the first entry
                ((ZipOutputStream)out).putNextEntry(new ZipEntry("Zip Entry"));
            }
        }

        // With no Accept-Encoding header or no recognized coding, the raw stream is used and no
        // Content-Encoding header is sent.
        if (contentEncoding == null)
        {
            out = res.getOutputStream();
        }
        else
        {
            res.setHeader("Content-Encoding", contentEncoding);
        }

        return out;
    }

    /**
     * Returns the contents of the file <code>file</code> and writes them to
     * the given servlet output stream.
     *
     * @param file Path of file to be included
     * @param out The output stream to write to
     *
     * @exception IOException if an input/output error occurs
     */
    private static void returnFile(File file, OutputStream out)
        throws IOException
    {
        FileInputStream fis = new FileInputStream(file);
        BufferedInputStream bis = new BufferedInputStream(fis);

        // Copies in 4096-byte chunks until end of stream.
        byte[] buf = new byte[4096];
        int fileLength = 0;
        int bytesRead = -1;

        try
        {
            while((bytesRead = bis.read(buf)) != -1)
            {
                out.write(buf, 0, bytesRead);
                fileLength += bytesRead;
            }
        }
        finally
        {
            bis.close();
            fis.close();
        }
    }
    /**
     * The checked ClassNotFoundException becomes a NoClassDefFoundError, so the lazy lookup in
     * init needs no try block.
     */
    static
    Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    /*
     * class variables
    */
    static Class logFileViewerClass;

}  // LogFileViewer
