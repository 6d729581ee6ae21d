package oracle.ord.media.adaptationserver;

import HTTPClient.HTTPConnection;
import HTTPClient.HttpURLConnection;

import com.sun.media.jai.codec.FileCacheSeekableStream;
import com.sun.media.jai.codec.MemoryCacheSeekableStream;
import com.sun.media.jai.codec.SeekableStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.ord.im.OrdHttpUploadFile;
import oracle.ord.im.OrdHttpUploadFormData;
import oracle.ord.media.img.CvtCore;
import oracle.ord.media.img.ImgProps;

public class  ImageAdaptationWorker
{
    private int m_maxImageMemSize = 2048;
    private boolean m_debug;
    private Hashtable m_mimeToFileformat = new Hashtable();
    private Hashtable m_fileformatToMime = new Hashtable();
    private Hashtable m_mimeToFileExt = new Hashtable();
    private HttpServlet m_httpServlet;
    private static String[][] s_ff2Mime = {
        { "WBMP" , "image/vnd.wap.wbmp"},
        { "GIFF" , "image/gif"},
        { "JFIF" , "image/jpeg"},
        { "PNGF" , "image/png"},
        { "BMPF" , "image/x-ms-bmp"},
        { "CALS" , "image/x-cals"},
        { "PBMF" , "image/x-portable-bitmap"},
        { "PGMF" , "image/x-portable-graymap"},
        { "PICT" , "image/x-pict"},
        { "PNMF" , "image/x-portable-anymap"},
        { "PPMF" , "image/x-portable-pixmap"},
        { "RASF" , "image/x-cmu-raster"},
        { "TIFF" , "image/tiff"},
    };

    // A lot of browsers/clients send improper mimetypes, so we need to make
    // sure we handle them as best we can.  Usually, mimetypes with the
    // wrong prefix.
    private static String[][] s_mime2ff = {
        { "image/vnd.wap.wbmp" , "WBMP"},
        { "image/gif"      ,     "GIFF"},
        { "image/jpeg"     ,     "JFIF"},
        { "image/jpg"      ,     "JFIF"},
        { "image/jpe"      ,     "JFIF"},
        { "image/x-png"      ,   "PNGF"},
        { "image/png"      ,     "PNGF"},
        { "image/x-ms-bmp"  ,    "BMPF"},
        { "image/bmp"      ,     "BMPF"},
        { "image/x-cals"    ,    "CALS"},
        { "image/x-portable-bitmap" , "PBMF"},
        { "image/x-portable-graymap"     , "PGMF"},
        { "image/x-pict" , "PICT"},
        { "image/x-portable-anymap"     , "PNMF"},
        { "image/x-portable-pixmap"     , "PPMF"},
        { "image/x-cmu-raster"     , "RASF"},
        { "image/tiff"     , "TIFF"},
    };

    private static String[][] s_mime2FileExt = {
        { "image/vnd.wap.wbmp" , ".wbmp"},
        { "image/gif"      ,     ".gif"},
        { "image/jpeg"     ,     ".jpg"},
        { "image/jpg"      ,     ".jpg"},
        { "image/jpe"      ,     ".jpg"},
        { "image/x-png"      ,   ".png"},
        { "image/png"      ,     ".png"},
        { "image/x-ms-bmp"  ,    ".bmp"},
        { "image/bmp"      ,     ".bmp"},
        { "image/x-cals"    ,    ".cals"},
        { "image/x-portable-bitmap" , ".pbm"},
        { "image/x-portable-graymap"     , ".pgm"},
        { "image/x-pict" , ".pict"},
        { "image/x-portable-anymap"     , ".pnm"},
        { "image/x-portable-pixmap"     , ".ppm"},
        { "image/x-cmu-raster"     , ".ras"},
        { "image/tiff"     , ".tif"},
    };

    private static String[] s_giffContentTable = {
        "8BITBIPLUT",
        "4BITBIPLUT",
        "MONOCHROME",
    };

    class RequestParams
    {
        URL                 url;
        HttpURLConnection   inImgConn;
        String              imageURL;
        String              outMimetype;
        String              outContentFormat;
        int                 outW;
        int                 outH;
        SeekableStream      ss;
        String              inContentType;
        int                 inImgSize;
        boolean             maintainRatio;
        boolean             downloadAsFile;
        String              cookie;
        InputStream         imageInputStream;
        String              outFilename;
        int                 maxDocSize;
        File                tempOutFile = null;
        File                tempInFile = null;
        boolean             prepare;
        int                 id;
        boolean             idSet;
    }
                
    class PrepObj
    {
        String      p_imageURL = null;
        String      p_outMimetype;
        int         p_outW;
        int         p_outH;
        int         p_maxDocSize;
        boolean     p_maintainRatio;
        boolean     p_downloadAsFile;
        String       p_outContentFormat;
    }                           

    private int m_prepSize = 2000;
    private static LinkedLRUHash s_prepObjs;

    private boolean m_useProxyAuthentication;
    private String m_proxyPassword;
    private String m_proxyUsername;

    /************************************************************************
     *	ImageAdaptationWorker -- Constructor
     *	Constructor for the class.
     *
     * @param useProxy -- if set, use the proxy settings in the next 3 parameters
     * @param proxyHost -- the proxy host, used when useProxy = true
     * @param proxyPort -- the port to proxy
     * @param proxyNonHosts -- which hosts to bypass proxy on
     * @param useProxyAuth -- if set, authenticate to the proxy server using the next 2 parameters.
     * @param proxyAuthUser -- username to proxy server with
     * @param proxyAuthPassword -- password to proxy server
     * @param maxImageMemSize -- Images >= this size will be transliterated using temprorary files
     * @param clientURLTimeout -- Time in milliseconds after which URL connection will be aborted
     * @param prepCacheSize -- maximum number of prepared parameter sets kept
     * @param dbg -- If the client needs debugging output to the response stream.  This should be off
     *                  unless developing.
     * @param httpServlet -- the servlet used for logging
     */		
    ImageAdaptationWorker(boolean  useProxy,
                          String   proxyHost,
                          String   proxyPort,
                          String   proxyNonHosts,
                          boolean  useProxyAuth,
                          String   proxyAuthUser,
                          String   proxyAuthPassword,
                          int      maxImageMemSize,
                          int      clientURLTimeout,
                          int      prepCacheSize,
                          boolean  dbg,
                          HttpServlet httpServlet)
    {
        if (useProxy)
        {
            if (proxyHost != null)
                System.setProperty("http.proxyHost",proxyHost);
            if (proxyPort != null)
                System.setProperty("http.proxyPort", proxyPort);
            if (proxyNonHosts != null)
                System.setProperty("http.nonProxyHosts",proxyNonHosts);
        }

        if (useProxyAuth)
        {
            m_useProxyAuthentication = true;
            m_proxyUsername = proxyAuthUser;
            m_proxyPassword = proxyAuthPassword;
        }

        m_maxImageMemSize = maxImageMemSize;

        HTTPClient.HTTPConnection.setDefaultTimeout(clientURLTimeout);

        m_debug = dbg;

        m_httpServlet = httpServlet;

        // Make the converter act as a wireless client
        CvtCore.setClientSide(true);

        // Make a hashtable from the helper arrays
        for (int i = 0; i < s_mime2ff.length; i++)
            m_mimeToFileformat.put(s_mime2ff[i][0], s_mime2ff[i][1]);

        for (int i = 0; i < s_ff2Mime.length; i++)
            m_fileformatToMime.put(s_ff2Mime[i][0], s_ff2Mime[i][1]);

        for (int i = 0; i < s_mime2FileExt.length; i++)
            m_mimeToFileExt.put(s_mime2FileExt[i][0], s_mime2FileExt[i][1]);

        s_prepObjs = new LinkedLRUHash(this);
        s_prepObjs.setMaxEntries(prepCacheSize);

        // Use the protocol handlers of the HTTPClient package
        System.setProperty("java.protocol.handler.pkgs", "HTTPClient");
    }


    /************************************************************************
     *	copyStream
     *	Simple helper routine to copy one input stream to another
     *
     * @param in -- the input stream to copy from
     * @param out -- the output stream to copy to
     */		
    private void copyStream(InputStream in, OutputStream out) throws IOException
    {
        byte[] b = new byte[512];
        int l;
        while ((l = in.read(b)) != -1)
        {
            out.write(b,0,l);
        }
        out.flush();
    }


    /************************************************************************
     *	sendImage
     *	Sends the converted image back to the client
     *
     * @param resp -- HttpServletResponse object in which to send the image
     * @param mimeType -- the mimetype of the image being sent
     * @param in -- the input stream to the image data
     */		
    private void sendImage(HttpServletResponse resp, String mimeType, InputStream in) throws IOException
    {
        resp.setContentType(mimeType);
        copyStream(in, resp.getOutputStream());
        resp.getOutputStream().close();
        in.close();
    }

	
    /************************************************************************
     *	makeFileFormat
     *	Converts a mime type to an ImgProps file format
     *
     * @param mimeType -- the mimetype to convert
     */		
    private String makeFileFormat(String mimeType)
    {
        String ret = (String)m_mimeToFileformat.get(mimeType);
        if (ret == null)
        {
            // Mimetype does not exists in table, so give it a try as-is
            ret = mimeType.substring(mimeType.indexOf('/')+1).toUpperCase();
        }
        return ret;
    }


    /************************************************************************
     *	makeMimeType
     *	Converts an ImgProps file format to a mime type
     *
     * @param ff -- the fileformat to convert
     */		
    private String makeMimeType(String ff)
    {
        String ret = (String)m_fileformatToMime.get(ff);
        if (ret == null)
            ret = new StringBuffer().append("image/").append(ff.toLowerCase()).toString();
        return ret;
    }


    /************************************************************************
     *	makeFileExtension
     *	Converts a mime type to a file extention
     *
     * @param mimeType -- the mimetype to convert
     */		
    private String makeFileExtension(String mimeType)
    {
        String ret = (String)m_mimeToFileExt.get(mimeType);

        if (ret == null)
            ret = new StringBuffer().append(".").append(mimeType.substring(mimeType.indexOf('/')+1).toLowerCase()).toString();
        return ret;
    }

	
    /************************************************************************
     *	processException
     *	Inspects an exception and responds to the client appropriately
     *
     * @param e  -- the exception to inspect
     * @param responseCode -- the HTTP response code (ie, 500 = Internal Server Error)
     * @param response -- the HttpServletResponse to send the exception out on
     * @param rp -- block of conversion parameters built as the request is parsed
     */		
    private void processException(Exception e, int responseCode, HttpServletResponse response, RequestParams rp) throws IOException
    {
        if (rp.tempOutFile != null)
        {
            rp.tempOutFile.delete();
            rp.tempOutFile = null;
        }
        if (rp.tempInFile != null)
        {
            rp.tempInFile.delete();
            rp.tempInFile = null;
        }

        if (m_debug)
        {
            response.setStatus(responseCode);
            response.setContentType("text/plain");
            PrintStream ps = new PrintStream(response.getOutputStream());
            e.printStackTrace(ps);
            ps.flush();
        }
        m_httpServlet.log("Error in image conversion", e);
        if (!response.isCommitted())
            response.sendError(responseCode, e.getMessage());   // broken image on client side
    }


    /************************************************************************
     *	setParameterDefaults
     *	Sets the parameters for image conversion to their default values
     *
     * @param rp -- block of conversion parameters built as the request is parsed
     */		
    private void setParameterDefaults(RequestParams rp)
    {
        rp.outH = -1;
        rp.outW = -1;
        rp.maintainRatio = true;
        rp.downloadAsFile = false;
        rp.outFilename = null;
        rp.maxDocSize = Integer.MAX_VALUE;
        rp.prepare = false;
        rp.id = -1;
        rp.idSet = false;

    }

    /************************************************************************
     *	captureMultipartFormConversionParameters
     *	Performs a multipart form data parse of the request to gather conversion parameters (use OrdHttpUploadFormData)
     *
     * @param request -- HttpServletRequest being processed
     * @param rp -- block of conversion parameters built as the request is parsed
     */		
    private void captureMultipartFormConversionParameters(HttpServletRequest request, RequestParams rp) throws IOException
    {
        OrdHttpUploadFormData formData = new OrdHttpUploadFormData(request);
        formData.parseFormData();

        try {
            String p;

            setParameterDefaults(rp);

            rp.outMimetype = formData.getParameter("mt");

            p = formData.getParameter("w");
            if (p != null)
            {
                try
                {
                    rp.outW = Integer.decode(p);
                }
                catch (Exception e){}
            }
            p = formData.getParameter("h");
            if (p != null)
            {
                try
                {
                    rp.outH = Integer.decode(p);
                }
                catch (Exception e){}
            }

            p = formData.getParameter("mds");
            if (p != null)
            {
                try
                {
                    rp.maxDocSize = Integer.decode(p);
                }
                catch (Exception e){}
            }
            p = formData.getParameter("mr");
            if (p != null)
                rp.maintainRatio = (!p.equalsIgnoreCase("false"));

            // An image uploaded via a form is always sent back as a download
            rp.downloadAsFile = true;

            rp.prepare = false;

            rp.outContentFormat = formData.getParameter("cf");
            if (rp.outContentFormat != null && rp.outContentFormat.length() == 0)
                rp.outContentFormat = null;
        }
        catch (Exception e)
        {
        }

        // If a file was uploaded, we must have the input stream of that
        // file for the actual conversion proc

        Enumeration e = formData.getFileParameterNames();
        OrdHttpUploadFile image = formData.getFileParameter((String)e.nextElement());
        rp.imageInputStream = image.getInputStream();
        rp.inContentType = image.getMimeType();
        rp.inImgSize = image.getContentLength();
        rp.outFilename = image.getSimpleFileName();
    }

        
    /************************************************************************
     *	captureRequestConversionParameters
     *	pulls each conversion parameter from the request line (URL) 
     *
     * @param request -- HttpServletRequest being processed
     * @param rp -- block of conversion parameters built as the request is parsed
     */		
    private void captureRequestConversionParameters(HttpServletRequest request, RequestParams rp) throws IOException
    {
        // Process parameters
        try
        {
            String p;

            setParameterDefaults(rp);

            rp.imageURL = request.getParameter("url");

            rp.outMimetype = request.getParameter("mt");

            p = request.getParameter("w");
            if (p != null)
            {
                try
                {
                    rp.outW = Integer.decode(p);
                }
                catch (Exception e){}
            }
            p = request.getParameter("h");
            if (p != null)
            {
                try
                {
                    rp.outH = Integer.decode(p);
                }
                catch (Exception e){}
            }

            p = request.getParameter("mds");
            if (p != null)
            {
                try
                {
                    rp.maxDocSize = Integer.decode(p);
                }
                catch (Exception e){}
            }

            p = request.getParameter("mr");
            if (p != null)
                rp.maintainRatio = (!p.equalsIgnoreCase("false"));

            p = request.getParameter("df");
            if (p != null)
                rp.downloadAsFile = (!p.equalsIgnoreCase("false"));

            p = request.getParameter("p");
            if (p != null)
                rp.prepare = (!p.equalsIgnoreCase("false"));

            rp.outContentFormat = request.getParameter("cf");
            if (rp.outContentFormat != null && rp.outContentFormat.length() == 0)
            {
                rp.outContentFormat = null;
            }

            // Save cookie
            rp.cookie = request.getHeader("Cookie");

            p = request.getParameter("id");
            if (p != null)
            {
                rp.id = Integer.decode(p);
                rp.idSet = true;
            }
        }
        catch (Exception e){}

        // If nothing came in in the URL, substitute with default (if running in debug mode)
        if (m_debug)
        {
            if (rp.imageURL == null || rp.imageURL.length() == 0)
            {
                rp.imageURL = new StringBuffer().append("http://").append(request.getServerName()).append(":").append(request.getServerPort()).toString();
                rp.imageURL = new StringBuffer().append(rp.imageURL).append(request.getContextPath()).append("/XTRA/oralogo.gif").toString();
            }
        }

        // If imageURL was not set and id was not passed in, its an error
        if ((rp.imageURL == null || rp.imageURL.length() == 0) && !rp.idSet)
        {
            throw new IOException();
        }
    }

        
    /************************************************************************
     *	openImgURL
     *	Opens a URL for reading and sets the input parameters properly from
     *  the HttpConnection object.
     *
     * @param rp -- block of conversion parameters built as the request is parsed
     */		
    private void openImgURL(RequestParams rp) throws IOException
    {
        rp.url = new URL(rp.imageURL);
        rp.inImgConn = new HttpURLConnection(rp.url);

        if (m_useProxyAuthentication)
        {
            String password = new StringBuffer().append(m_proxyUsername).append(":").append(m_proxyPassword).toString();
            String auth = new StringBuffer().append("Basic ").append(Base64.getEncoder().encodeToString(password.getBytes())).toString();
            rp.inImgConn.setRequestProperty("Proxy-Authorization", auth);
        }
        
        if (rp.cookie != null)
        {
            rp.inImgConn.setRequestProperty("Cookie", rp.cookie);
        }

        rp.inImgConn.connect();

        rp.inContentType = rp.inImgConn.getContentType();
        rp.inImgSize = rp.inImgConn.getContentLength();
        rp.imageInputStream = rp.inImgConn.getInputStream();

        rp.outFilename = rp.url.getFile();
    }


    /************************************************************************
     *	storePreparedParameters
     *	Stores the request as an object in the prepared queue and sends back
     *  an identifier to the client.  Using this technique allows the client
     *  to store a short ID in a tag instead of a large amount of parameters.
     *
     * @param request -- the request we are servicing
     * @param response -- the respons we are sending back
     * @param rp -- block of conversion parameters built as the request is parsed
     */		
    private synchronized void storePreparedParameters(HttpServletRequest request, HttpServletResponse response, RequestParams rp) throws Exception
    {
        PrepObj p = new PrepObj();

        p.p_imageURL = rp.imageURL;
        p.p_outMimetype = rp.outMimetype;
        p.p_outW = rp.outW;
        p.p_outH = rp.outH;
        p.p_maxDocSize = rp.maxDocSize;
        p.p_maintainRatio = rp.maintainRatio;
        p.p_downloadAsFile = rp.downloadAsFile;
        p.p_outContentFormat = rp.outContentFormat;

        // Generate a numerical hashcode (ie, ID)
        String s = new StringBuffer().append(request.getRequestURL().toString()).append(request.getQueryString()).toString();
        int hc = s.hashCode();
        Integer id = new Integer(hc);

        // send back id to client
        response.setContentType("text/plain");
        response.setHeader("OracleImgAdaptServletImgID", id.toString());
        response.getWriter().println(id.toString());
        s_prepObjs.put(id, p);
    }


    /************************************************************************
     *	restorePreparedParams
     *	Pulls an identifiers from the request and obtains the corresponding
     *  pre-computed and stored image parameters.  This saves the client from
     *  having to send it again in the request.
     *
     * @param rp -- block of conversion parameters built as the request is parsed
     */		
    private synchronized void restorePreparedParams(RequestParams rp)
    {
        PrepObj p = (PrepObj)s_prepObjs.get(new Integer(rp.id));

        if (p == null)
        {
            // Not in the prepared objects, so nothing to set
            rp.imageURL = null;
            return;
        }

        rp.imageURL = p.p_imageURL;
        rp.outMimetype = p.p_outMimetype;
        rp.outW = p.p_outW;
        rp.outH = p.p_outH;
        rp.maxDocSize = p.p_maxDocSize;
        rp.maintainRatio = p.p_maintainRatio;
        rp.downloadAsFile = p.p_downloadAsFile;
        rp.outContentFormat = p.p_outContentFormat;
    }


    /************************************************************************
     *	copyURLResponseHeaderToResponse
     *	Copies the headers of the image URL response (such as the etag) back
     *  to the client, except content-type and content-disposition.
     *
     * @param response -- the response to send the header to
     * @param rp -- block of conversion parameters built as the request is parsed
     */		
    private void copyURLResponseHeaderToResponse(HttpServletResponse response, RequestParams rp)
    {
        String s;

        for (int i = 0; (s = rp.inImgConn.getHeaderFieldKey(i)) != null; i++)
        {
            if (s.equalsIgnoreCase("content-type") || s.equalsIgnoreCase("content-disposition"))
                continue;
            response.setHeader(s, rp.inImgConn.getHeaderField(i));
        }
    }



    /************************************************************************
     *	processServletRequest
     *	Processes a request
     *
     * @param request -- the HttpServletRequest object to process
     * @param response -- the HttpServletResponse to send out on
     */		
    public void processServletRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
    {
        RequestParams rp = new RequestParams();

        String postedType = request.getContentType();

        try
        {
            // If the mimetype of the request is multipart/form, then we're here to parse
            // the form, so use the OrdHttpUploadFormData object to do so.
            if (postedType != null && postedType.toLowerCase().startsWith("multipart/form-data"))
            {
                captureMultipartFormConversionParameters(request, rp);	
            }
            else
            {
                // It wasn't form-data, so try to pull from request line
                captureRequestConversionParameters(request, rp);

                if (rp.idSet)
                {
                    // The ID of the prepared parameters was set in the request line
                    restorePreparedParams(rp);

                    if (rp.imageURL == null)
                    {
                        // The requested ID was not found in our storage table
                        response.sendError(HttpServletResponse.SC_NOT_FOUND);
                        return;
                    }
                }
                else
                {
                    if (rp.prepare)
                    {
                        // The prepare feature is on, so just store parameter object
                        storePreparedParameters(request, response, rp);
                        return;
                    }
                }

                // Open the URL for reading
                if (rp.cookie != null && !request.getServerName().equalsIgnoreCase(new URL(rp.imageURL).getHost()))
                    rp.cookie = null;
                openImgURL(rp);

                // copy the headers from the url response to the response we're building
                // for the client.
                copyURLResponseHeaderToResponse(response, rp);
            }
        }
        catch (Exception e)
        {
            processException(e, HttpServletResponse.SC_NOT_FOUND, response, rp);
            return;
        }

        // If no out mimetype was set, then use the same mimetype we're getting from the source
        if (rp.outMimetype == null)
            rp.outMimetype = rp.inContentType;

        // If nothing has been set to be converted, then hey, just send the image back
        if (rp.outW == -1 && rp.outH == -1 && java.util.Objects.equals(rp.outMimetype, rp.inContentType) && 
            (rp.outContentFormat == null || rp.outContentFormat.length() == 0))
        {
            sendImage(response, rp.inContentType, rp.imageInputStream);
            return;
        }

        // Open SeekableStream using either a MemCache or FileCache object depending on the image size
        if (rp.inImgSize < m_maxImageMemSize)
            rp.ss = new MemoryCacheSeekableStream(rp.imageInputStream);
        else
            rp.ss = new FileCacheSeekableStream(rp.imageInputStream);

        try
        {
            // Set the mimetype of the client output
            response.setContentType(rp.outMimetype);

            // If we're to send back a downloadable file, set the header for it
            if (rp.downloadAsFile)
            {
                if (rp.outFilename == null || rp.outFilename.length() == 0)
                    rp.outFilename = "*";

                int dotIndex = rp.outFilename.indexOf('.');
                if (dotIndex > 0)
                    rp.outFilename = rp.outFilename.substring(0, dotIndex);

                rp.outFilename = new StringBuffer().append(rp.outFilename).append(makeFileExtension(rp.outMimetype)).toString();

                response.setHeader("content-disposition",  new StringBuffer().append("attachment; filename=").append(rp.outFilename).toString()); 
            }

            if (rp.maxDocSize < Integer.MAX_VALUE && rp.outMimetype.equalsIgnoreCase("image/gif"))
            {
                maxDocSizeProcessGIFF(response, rp);
            }
            else
            {
                CvtCore.convertForWireless(rp.ss, rp.outW, rp.outH, rp.maintainRatio, makeFileFormat(rp.outMimetype), 
                                           rp.outContentFormat, response.getOutputStream());
            }

            rp.ss.close();
            rp.imageInputStream.close();
            response.getOutputStream().close();
        }
        catch (Exception e)
        {
            try { rp.ss.close(); } catch (IOException ioe) {}
            try { rp.imageInputStream.close(); } catch (IOException ioe) {}
            processException(e, HttpServletResponse.SC_NOT_FOUND, response, rp);
        }
    }

        
    /************************************************************************
     *	maxDocSizeProcessGIFF
     *	Service the client using the maxDocSize attribute, when transliterating
     *  to GIF.  This method re-transliterates the image, lowering the bit depth
     *  and then the out dimensions, until its size is below maxDocSize.
     *
     * @param response -- the HttpServletResponse to send out on
     * @param rp -- block of conversion parameters built as the request is parsed
     */		
    private void maxDocSizeProcessGIFF(HttpServletResponse response, RequestParams rp) throws Exception
    {
        FileOutputStream fos = null;
        FileInputStream fis = null;
        ByteArrayOutputStream outBaos = null;
        ByteArrayInputStream inBais = null;
        double multiplier = 0.0;

        rp.tempOutFile = null;
        rp.tempInFile = null;

        if (rp.inImgSize < m_maxImageMemSize)
        {
            // If the in image is small enough to fit in memory, read it into a ByteArrayInputStream
            outBaos = new ByteArrayOutputStream();
            copyStream(rp.imageInputStream, outBaos);
            inBais = new ByteArrayInputStream(outBaos.toByteArray());
            outBaos.close();
            outBaos = null;
        }
        else
        {
            rp.tempInFile = File.createTempFile("ordin", "img");
            rp.tempInFile.deleteOnExit();
            fos = new FileOutputStream(rp.tempInFile);
            copyStream(rp.imageInputStream, fos);
            fos.flush();
            fos.close();
        }

        rp.ss.close();

        // Get intial bit depth
        int pixelDepth;
        if (rp.outContentFormat == null || rp.outContentFormat.equals(""))
        {
            pixelDepth = 8;
            rp.outContentFormat = "8BITBIPLUT";
        }
        else if (rp.outContentFormat.toUpperCase().startsWith("1BIT") || rp.outContentFormat.equalsIgnoreCase("MONOCHROME"))
            pixelDepth = 1;
        else if (rp.outContentFormat.toUpperCase().startsWith("2BIT"))
            pixelDepth = 2;
        else if (rp.outContentFormat.toUpperCase().startsWith("4BIT"))
            pixelDepth = 4;
        else
            pixelDepth = 8;

        // Make a guess as to how big the image can get. If more than 3 times the threshold
        // make the output image a temp file, if not, make the thing in memory
        OutputStream os;
        boolean isFile;
        int rawImgSize = (rp.outW * rp.outH * pixelDepth) / 8;
        if (rawImgSize > m_maxImageMemSize * 3)
        {
            rp.tempOutFile = File.createTempFile("ordout", "img");
            rp.tempOutFile.deleteOnExit();
            fos = new FileOutputStream(rp.tempOutFile);
            os = fos;
            isFile = true;
        }
        else
        {
            outBaos = new ByteArrayOutputStream();			
            os = (OutputStream)outBaos;
            isFile = false;
        }

        while (true)
        {
            // Make in SeekableStream
            if (rp.inImgSize < m_maxImageMemSize)
                rp.ss = new MemoryCacheSeekableStream(inBais);
            else
            {
                if (fis != null)
                    fis.close();
                fis = new FileInputStream(rp.tempInFile);
                rp.ss = new FileCacheSeekableStream(fis);
            }

            // Perform a transliteration to the out stream
            ImgProps props = CvtCore.convertForWireless(rp.ss, rp.outW, rp.outH, rp.maintainRatio, makeFileFormat(rp.outMimetype), 
                                                        rp.outContentFormat, os);

            // Determine image size of output image
            int imgSize;
            if (isFile)
                imgSize = (int)rp.tempOutFile.length();
            else
            {
                imgSize = outBaos.size();
            }

            // If the output image size is smaller than threshold, we're done - copy the image to the client and return
            if (imgSize < rp.maxDocSize)
            {
                if (isFile)
                {
                    fis = new FileInputStream(rp.tempOutFile);
                    sendImage(response, rp.outMimetype, fis);
                }
                else
                {
                    response.setContentType(rp.outMimetype);
                    outBaos.writeTo(response.getOutputStream());
                    response.getOutputStream().flush();
                    response.getOutputStream().close();
                }

                if (rp.tempOutFile != null)
                {
                    rp.tempOutFile.delete();
                    rp.tempOutFile = null;
                }
                if (rp.tempInFile != null)
                {
                    rp.tempInFile.delete();
                    rp.tempInFile = null;
                }
                return;
            }
            else				   
            {
                // if its 1 bit per pixel, we have to scale the image dimensions, not the bit depth
                if (pixelDepth > 1)
                {
                    // It isn't monochrome, so step down to a lower bit depth.
                    rp.outContentFormat = props.getContentFormat();

                    int i = 0;

                    //depending on the bitdepth of the input image, we want to jump different levels
                    while (!rp.outContentFormat.toUpperCase().startsWith(s_giffContentTable[i].substring(0,4)) && i < s_giffContentTable.length - 1)
                        i++;

                    // Determine how much we need to reduce by
                    int j = imgSize / rp.maxDocSize;
                    int halfs = 0;
                    while (j > 0)
                    {
                        halfs++;
                        j /= 2;
                    }

                    i += halfs;

                    if (i >= s_giffContentTable.length)
                        i = s_giffContentTable.length - 1;
                    rp.outContentFormat = s_giffContentTable[i];

                    pixelDepth = (i == s_giffContentTable.length - 1) ? 1 : 8 >> i;
                }
                else
                {
                    // Must be monochrome, so reduce the image dimensions; a dimension not given
                    // (-1) is reduced from the one just written. A 1x1 image cannot get smaller.
                    if (props.getWidth() <= 1 && props.getHeight() <= 1)
                        throw new IOException("The image cannot be made smaller than " + rp.maxDocSize + " bytes");
                    if (multiplier == 0)
                        multiplier = Math.sqrt((double)rp.maxDocSize / (double)imgSize) * .85;
                    else
                        multiplier = .85;
                    rp.outW = (int)((rp.outW < 0 ? props.getWidth() : rp.outW) * multiplier);
                    rp.outH = (int)((rp.outH < 0 ? props.getHeight() : rp.outH) * multiplier);
                }

                // Reset SeekableStream and streams
                rp.ss.close();
                if (rp.inImgSize < m_maxImageMemSize)
                {
                    inBais.reset();
                }
                else
                {
                    fis.close();
                    fis = new FileInputStream(rp.tempInFile);
                    rp.ss = new MemoryCacheSeekableStream(fis);
                }

                if (isFile)
                {
                    fos.close();
                    rp.tempOutFile.delete();
                    rp.tempOutFile = File.createTempFile("ordout", "img");
                    rp.tempOutFile.deleteOnExit();
                    fos = new FileOutputStream(rp.tempOutFile);
                    os = fos;
                }
                else
                {
                    outBaos.reset();
                    os = (OutputStream)outBaos;
                }
           }
       }
    }


    static class LinkedLRUHash extends Hashtable
    {
        private transient myEntry header;
        private int           maxSize;
        private final ImageAdaptationWorker outer;

        LinkedLRUHash(ImageAdaptationWorker outer)
        {
            this.outer = outer;
            maxSize = 2000;
            header = new myEntry(null, null);
            header.before = header.after = header;
        }

        public synchronized void setMaxEntries(int max){maxSize = max;}

        public synchronized void clear()
        {
            super.clear();
            header.before = header.after = header;
        }

        public synchronized Object get(Object key)
        {
            myEntry e = (myEntry)super.get(key);
            if (e == null)
                return null;
            e.recordAccess();
            return e.myObj;
        }

        public synchronized Object remove(Object key)
        {
            myEntry e = (myEntry)super.remove(key);
            if (e == null)
                return null;
            e.remove();
            return e.myObj;
        }

        public synchronized Object put(Object key, Object value)
        {
            myEntry me = new myEntry(key, value);
            me.addBefore(header);

            me = (myEntry)super.put(key, me);
            if (me != null)
                me.remove();

            if (removeEldestEntry()) 
                remove(header.after.myKey);

            return me != null ? me.myObj : null;
        }

        private class myEntry
        {
            myEntry     before, after;
            Object     myObj;
            Object     myKey;

            myEntry(Object k, Object o)
            {
                myKey = k;
                myObj = o;
                before = after = null;
            }

            void remove()
            {
                before.after = after;
                after.before = before;
            }

            void addBefore(myEntry existingEntry)
            {
                after  = existingEntry;
                before = existingEntry.before;
                before.after = this;
                after.before = this;
            }

            void recordAccess()
            {
                remove();
                addBefore(header);
            }
        }

        // return true if the first entry in the in time ordered list should be removed
        boolean removeEldestEntry() 
        {
            return size() > maxSize;
        }
    }
}
