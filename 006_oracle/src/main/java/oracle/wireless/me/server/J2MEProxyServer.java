package oracle.wireless.me.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.wireless.me.util.XmlCompressor;

public class J2MEProxyServer extends HttpServlet
{

    static final String SAVED_SERVICE_ATTR = "oracle.wireless.me.server.SavedService";
    
    static final String DEFAULT_MESSAGE = J2MEUtil.messages.getString("get.default.message").concat("\n");
    static final String REFRESH_MESSAGE = J2MEUtil.messages.getString("repository.refreshed");
    static final String SERVICES_TITLE  = J2MEUtil.messages.getString("registered.services.colon").concat("\n");
    
    static final int DEF_BUF_SIZE = 512;
    private J2MEProxyServerLog logger;
    private boolean initialized = false;

    /**
     *  Init method called upon initial loading of servlet.
     *  Initializes the managed server, starts the logger
     *  and loads the repository.
     */
    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
        //Get the ServletContext object
        ServletContext servletContext = config.getServletContext();

        J2MEUtil.setJ2MEServerHome(servletContext.getRealPath("/"));

        //Initialize J2MEServer in UC/managed mode
        this.initialized = J2MEUtil.getModeSupportObject().
                                    initManagedServer(servletContext);

        if (initialized)
        {
            //Start logger
            this.logger = J2MEProxyServerLog.getInstance(servletContext);
            //Load repository in case it isn't already loaded
            Repository.getInstance().load(false);
        }
        else
        {
            String error1 = J2MEUtil.messages.getString("error.uc.colon");
            String error2 = J2MEUtil.messages.getString("init.managed.server.failed");
            System.err.println("[J2MEProxyServer] "+
                               error1.concat(" ").concat(error2));
            throw new ServletException(
                J2MEUtil.messages.getString("register.proxy.server.failed")
                                      );
        }
    }

    /**
     *  Called by HTTP Get Method. Reloads the repository, returns
     *  the server home or describes the registered services,
     *  depending on the request parameters.
     */
    public void doGet
           ( HttpServletRequest request,
             HttpServletResponse response )
           throws ServletException, IOException
    {
        //Set the proxy URL, used by the repository descriptor
        J2MEUtil.setProxyURL(request.getRequestURL().toString());

        String  event       = request.getParameter("refreshEvent");
        String  serviceName   = request.getParameter("serviceName");
        String  namespace   = request.getParameter("namespace");
        String  xmlOnly     = request.getParameter("xml");
        String  logDir      = request.getParameter("PROXY_LOG_DIR");
        //Request for the J2ME server home path
        String  getJ2MEServerHome = request.getParameter("getJ2MEServerHome");
        
        String  body        = DEFAULT_MESSAGE;

        //only a folder inside the J2ME server home is taken
        if (logDir != null && logDir.trim().length() > 0
                && RegistrationManager.isInsideDir(new File(J2MEUtil.getJ2MEServerHome()), new File(logDir)))
        {
            //set in J2MEUtil so it can be accessed via J2MEUtil.getLogDirectory()
            J2MEUtil.setLogDirectory(logDir);
        }

        ServiceRepository servRep;
        try
        {
            servRep = ServiceRepository.getInstance();
        }
        catch (Exception e)
        {
            if (e instanceof java.io.IOException)
            {
                e.fillInStackTrace();
                throw (java.io.IOException)e;
            }
            else
            {
                ServletException se = new ServletException(e);
                se.fillInStackTrace();
                throw se;
            }
        }


        if (event != null && serviceName != null && namespace != null)
        {
            //Reload repository
            servRep.reloadRepository(event, serviceName, namespace);
            body = REFRESH_MESSAGE;
        }
        else if (getJ2MEServerHome != null)
        {
            try
            {
                body = J2MEUtil.getJ2MEServerHome();
            }
            catch (Exception e)
            {
                ServletException se = new ServletException(e);
                se.fillInStackTrace();
                throw se;
            }
        }
        else
        {
            request.getSession(true);
            if (xmlOnly != null)
                body = servRep.getRepositoryDescription(false);
            else
                body = DEFAULT_MESSAGE+SERVICES_TITLE 
                       + servRep.getRepositoryDescription(false);
        }
        PrintWriter out = new PrintWriter (response.getOutputStream ());
        if (xmlOnly != null)
        {
            response.setContentType("text/xml");
            out.println ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            out.println (body);
        }
        else if (getJ2MEServerHome != null)
        {
            response.setContentType("text/plain");
            out.println (body);
        }
        else
        {
            response.setContentType("text/html");
            out.println("<html>");
            out.println("<head><title>Oracle J2ME Proxy Server</title></head>");
            out.println("<body><p><plaintext>");
            out.println (body);
            out.println("</plaintext></p></body></html>");
        }
        out.close();
    }





    /**
     *  Called by HTTP Post Method. Dispatches requests
     *  to the handler specified by the x-ora-service header
     */
    public void doPost
           ( HttpServletRequest  request,
             HttpServletResponse response )
           throws ServletException, IOException
    {
        //Set the proxy URL, used by the repository descriptor
        J2MEUtil.setProxyURL(request.getRequestURL().toString());
        
        String serviceName = null;
        serviceName = request.getHeader("x-ora-service");
        if (serviceName == null || serviceName.trim().length() < 1)
        {
            String errorMsg = J2MEUtil.messages.getString("service.name.null");
            logger.LogError("J2MEProxyServer", "doPost", errorMsg);
            System.err.println("[J2MEProxyServer] "+
                               J2MEUtil.messages.getString("error.request.uc.colon").
                                                 concat(" ").concat(errorMsg)
                              );
            
            this.sendXmlRpcError(response, J2MEServiceDispatcher.SERVICE_NOT_FOUND, errorMsg);
        }
        else
        {
            String namespace    = request.getHeader("x-ora-namespace");
            if (namespace == null || namespace.trim().length() < 1)
            {
                namespace = "DEFAULT";
            }
            byte[] compSource   = null;
            byte[] compResult   = null;
            boolean storedResp = false;

            //Check if we're acknowledging a response piece
            //X-ora-ack-res
            int ackNum = 0;
            String ackNumStr = request.getHeader("x-ora-ack-res");
            if (ackNumStr != null)
            {
                ackNum = Integer.parseInt(ackNumStr);
            }

            //Get the request id
            long reqID = 0;
            String reqIDStr = request.getHeader("x-ora-req-id");
            if (reqIDStr != null)
            {
                reqID = Long.parseLong(reqIDStr);
            }

            //Check if the client has disabled session management
            boolean disableSession = false;
            String disSess = request.getHeader("x-ora-sess-dis");
            if (disSess != null && disSess.equals("true"))
            {
                disableSession = true;
            }

            String uName        = request.getHeader("x-ora-un");
            String pWord        = request.getHeader("x-ora-pw");
            request.getHeader("Cookie");
            //Get the maximum response size and multiple HTTP requests flag, if any
            int maxRes = 0;
            String maxResStr = request.getHeader("x-ora-max-res");
            //Did the client we're talking to specify a maximum response size?
            if (maxResStr != null)
            {
                //Get the value
                maxRes = Integer.parseInt(maxResStr);
            }

            //If the maximum response size is greater than zero,
            //then check if the multiple HTTP request flag is set
            boolean multHttp = false;
            if (maxRes > 0)
            {
                String multHttpStr = request.getHeader("x-ora-mult-http");
                if (multHttpStr != null && multHttpStr.equals("true"))
                {
                    multHttp = true;
                }
            }

            //If we're not acknowledging a response piece, then
            //read the request. We step aside for possible
            //acks otherwise, because if you acknowledge that 
            //you've received a response, there is no corresponding
            //request.
            if (ackNum == 0)
            {
                InputStream sourceInputStream = request.getInputStream();
                int reqLength = request.getContentLength();
                //The buffer grows as the request arrives, up to the announced size
                ByteArrayOutputStream reqBuffer = new ByteArrayOutputStream();
                int bRead = 0;
                //Did the client specify a maximum size, and is the
                //request coming in greater than that limit?
                if (maxRes > 0 && reqLength > maxRes)
                {
                    //Read the request in chunks of at most maxRes bytes and copy
                    //them into our buffer, which grows as they arrive.
                    byte[] compPiece = new byte[Math.min(maxRes, 4096)];
                    int bReadPiece = 0;
                    while (bRead < reqLength &&
                           (bReadPiece = sourceInputStream.read(compPiece, 0,
                                Math.min(compPiece.length, reqLength - bRead))) > 0)
                    {
                        //Copy the bytes we read into the buffer for the whole request
                        reqBuffer.write(compPiece, 0, bReadPiece);
                        //Increment the number of bytes read so far
                        bRead += bReadPiece;
                    }
                    compSource = reqBuffer.toByteArray();
                }
                else
                {
                    //If the request isn't larger than the maximum allowed, we can just
                    //read it directly into the byte array.
                    if (reqLength < 0)
                    {
                        //No announced length, e.g. chunked encoding: read to the end
                        compSource = sourceInputStream.readAllBytes();
                        reqLength = compSource.length;
                    }
                    else
                    {
                        compSource = sourceInputStream.readNBytes(reqLength);
                    }
                    bRead = compSource.length;
                }
                if (bRead != reqLength)
                {
                    logger.LogError("J2MEProxyServer", "doPost",
                                    J2MEUtil.messages.getString("request.not.read"));

                    String error1 = J2MEUtil.messages.getString("error.uc.colon");
                    String error2 = J2MEUtil.messages.getString("request.not.read.uc");
                    System.err.println("[J2MEProxyServer] "+
                                       error1.concat(" ").concat(error2));
                    System.err.println("[J2MEProxyServer] "+
                                       J2MEUtil.messages.getString("request.length.colon").concat(" ").
                                                         concat(Integer.toString(reqLength)));
                    System.err.println("[J2MEProxyServer] "+
                                       J2MEUtil.messages.getString("total.bytes.read.colon").concat(" ").
                                                         concat(Integer.toString(bRead)));
                    System.err.flush();
                    throw new ServletException(J2MEUtil.messages.getString("request.not.read"));
                }
            }

            //Get the session and log this request
            HttpSession session = request.getSession(true);
            logger.LogRequest(request.getRemoteHost(),
                              request.getRemoteAddr(),
                              namespace,
                              serviceName,
                              session.getId());

            //Check if this session already has a SavedService
            SavedService savedService = null;
            if (!session.isNew() && !disableSession && 
                session.getAttribute(J2MEProxyServer.SAVED_SERVICE_ATTR) != null)
            {
                //If so, get the SavedService object from the session
                savedService = (SavedService)
                                session.getAttribute(J2MEProxyServer.SAVED_SERVICE_ATTR);
            }
            else
            {
                //If not, create a new SavedService object and add it to the session
                savedService = new SavedService();
                session.setAttribute(J2MEProxyServer.SAVED_SERVICE_ATTR, savedService);
            }
            savedService.setHost(request.getRemoteHost(), request.getRemoteAddr(), session.getId());
            if (uName != null && uName.trim().length() > 0)
            {
                //Store username and password 
                savedService.setUsernamePassword(namespace, serviceName,
                                                 uName, pWord);
            }

            //Check if we're receiving a request piece
            //X-ora-req-num and x-ora-req-tot
            boolean gotPiece = false;
            int reqNum = 0;
            int reqTot = 0;
            String reqNumStr = request.getHeader("x-ora-req-num");
            if (reqNumStr != null)
            {
                gotPiece = true;
                String reqTotStr = request.getHeader("x-ora-req-tot");
                reqNum = Integer.parseInt(reqNumStr);
                reqTot = Integer.parseInt(reqTotStr);

                //Add this to the service's request vector
                savedService.addRequestPiece(reqID, compSource);
                
                //Send an ack for this request piece
                //x-ora-ack-num = x-ora-req-num
                response.setHeader("x-ora-ack-num", reqNumStr);
                
                if (reqNum < reqTot)
                {
                    //Send the ack and set up for the next request piece
                    //with an empty response
                    response.setContentType("text/xml");
                    response.setContentLength(0);
                    ServletOutputStream out = response.getOutputStream();
                    out.flush();
                }
            }
            
            //If we're not in the middle of receiving a request in pieces,
            //and we're not acknowledging receipt of a response, or we 
            //were receiving the last piece of a request, then process 
            //this request.
            if ((!gotPiece && ackNum == 0)|| (gotPiece && reqNum == reqTot))
            {
                String compStr = null;
                //Check whether we need to reassemble the request from pieces
                if (gotPiece)
                {
                    int allIndex = 0;
                    int totSize = savedService.getRequestSizeBytes(reqID);
                    byte[] allBytes = new byte[totSize];
                    byte[] pieceArr = savedService.getNextRequestPiece(reqID);
                    while (pieceArr != null)
                    {
                        //Copy pieceArr to allBytes at proper offset
                        System.arraycopy(pieceArr, 0, allBytes, allIndex, pieceArr.length);
                        allIndex += pieceArr.length;
                        pieceArr = savedService.getNextRequestPiece(reqID);
                    }
                    compStr = new String(allBytes);
                }
                else
                {
                    compStr = new String(compSource);
                }
                String uncompStr = XmlCompressor.getInstance().decodeXml(compStr);
                byte[] source = uncompStr.getBytes();
                compSource = null;
                ByteArrayInputStream baInputStream = new ByteArrayInputStream(source);
                J2MEServiceDispatcher serviceDispatcher = new J2MEServiceDispatcher(namespace,
                                                                                     serviceName,
                                                                                     savedService);
                byte[] result = serviceDispatcher.dispatchReq(baInputStream);

                if (result == null)
                {
                    System.err.println("[J2MEProxyServer] "+
                                       J2MEUtil.messages.getString("service.dispatch.null"));
                    throw new ServletException(J2MEUtil.messages.getString("service.dispatch.null"));
                }
                String uncompRes = new String (result);

                String compRes = XmlCompressor.getInstance().encodeXml(uncompRes);
                compResult = compRes.getBytes();
                
                if (maxRes > 0 && compResult.length > maxRes)
                {
                    if (multHttp)
                    {
                        //Break up the response and store it
                        byte[][] responseArr = breakResponse(compResult, maxRes);
                        for (int i=0;i<responseArr.length;i++)
                        {
                            savedService.addResponsePiece(reqID, responseArr[i]);
                        }
                        //Set storedResp to true so the first stored piece
                        //is sent below
                        storedResp = true;
                    }
                    else
                    {
                        //Send the response in one HTTP reply, written in maxRes-sized pieces
                        response.setContentType("text/xml");
                        response.setContentLength(compResult.length);
                        //Set buffer size for this response to maxRes so it splits up into pieces
                        response.setBufferSize(maxRes);
                        ServletOutputStream out = response.getOutputStream();
                        
                        int pieceIndex = 0;
                        int numPieces = compResult.length / maxRes;
                        
                        if (compResult.length % maxRes > 0)
                        {
                            numPieces++;
                        }
                        
                        
                        //Send each piece
                        for (int i=0;i<numPieces;i++)
                        {
                            //Last piece might be smaller, so calculate size differently
                            int pieceLength = (i == numPieces-1) ? compResult.length - pieceIndex : maxRes;
                            
                            out.write(compResult, pieceIndex, pieceLength);
                            //Flush the output buffer
                            response.flushBuffer();
                            //Increment offset into array for next piece
                            pieceIndex += maxRes;
                        }
                        
                    }
                }
                else
                {
                    //Send one big response
                    response.setContentType("text/xml");
                    response.setContentLength(compResult.length);
                    response.setBufferSize(DEF_BUF_SIZE);
                    ServletOutputStream out = response.getOutputStream();
                    out.write(compResult);
                    //Flush the output buffer
                    out.flush();
                }
            }

            //If we're acknowledging a response piece, then send the requested one
            if (storedResp || ackNum > 0)
            {
                byte[] resPiece = savedService.getResponsePiece(reqID, ackNum);
                if (resPiece != null)
                {
                    //Notify client that we're sending this piece
                    response.setHeader("x-ora-res-num", String.valueOf(ackNum+1));
                    
                    //If this response was stored in pieces, then set the total
                    if (storedResp)
                    {
                        //x-ora-res-tot
                        response.setHeader("x-ora-res-tot", 
                            String.valueOf(savedService.getResponseNumPieces(reqID)));
                        //x-ora-tot-size
                        response.setHeader("x-ora-tot-size", 
                            String.valueOf(savedService.getResponseSizeBytes(reqID)));
                    }
                    
                    //Send the requested response
                    response.setContentType("text/xml");
                    response.setContentLength(resPiece.length);
                    response.setBufferSize(DEF_BUF_SIZE);
                    ServletOutputStream out = response.getOutputStream();
                    out.write(resPiece);
                    out.flush();
                }
                else
                {
                    //Cleanup response vectors
                    savedService.emptyResponse(reqID);
                    
                    //Send response done header and blank response
                    response.setHeader("x-ora-res-done", "1");
                    response.setContentType("text/xml");
                    response.setContentLength(0);
                    ServletOutputStream out = response.getOutputStream();
                    out.flush();
                }
            }
        }
    }
    
    /*
     * Break response into pieces of at most maxRes bytes and return as an array
     */
    private byte[][] breakResponse(byte[] response, int maxRes)
    {
        //Determine number of pieces
        int numPieces = response.length / maxRes;
        int lastSize = response.length % maxRes;
        if (lastSize > 0)
            numPieces++;

        byte[][] retArr = new byte[numPieces][];
        //Go through entire response array, copying pieces into retArr
        int resIndex = 0;
        for (int i=0;i<numPieces;i++)
        {

            int thisSize = lastSize > 0 && i == numPieces-1 ? lastSize : maxRes;
            retArr[i] = new byte[thisSize];

            for (int j=0;j<thisSize;j++)
            {
                //Copy byte individually
                retArr[i][j] = response[resIndex];
                resIndex++;
            }
        }
        return retArr;
    }
    
    /*
     * Return compressed XML-RPC fault to client
     */
    private void sendXmlRpcError(HttpServletResponse response, 
                                 int errorCode, String errorMessage) throws IOException
    {
        StringBuffer retbuf = new StringBuffer();

        retbuf.append("<?xml version=\"1.0\"?>");
        retbuf.append(
            "<methodResponse><fault><value><struct><member><name>faultCode"+
            "</name><value><int>");
        retbuf.append(errorCode);
        retbuf.append("</int></value></member><member><name>faultString</name><value><string>");
        retbuf.append(errorMessage);
        retbuf.append("</string></value></member></struct></value></fault></methodResponse>");

        String errorXML     = retbuf.toString();
        String errorXMLComp = XmlCompressor.getInstance().encodeXml(errorXML);

        //Send reply to client
        response.setContentType("text/xml");
        byte[] errorBytes = errorXMLComp.getBytes();
        response.setContentLength(errorBytes.length);
        ServletOutputStream out = response.getOutputStream();
        out.write(errorBytes);
        out.flush();
    }
    
    public void destroy()
    {
        J2MEUtil.getModeSupportObject().servletDestroy();
        
        super.destroy();
    }
}
