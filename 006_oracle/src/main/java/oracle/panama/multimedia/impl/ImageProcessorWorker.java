/*
 * Turns an image request plus the client device's capabilities into an ImageResponse that points
 * at an image adapter servlet. The constructor loads three lookup tables from the static arrays.
 * process then uses getFileFormat and getMimeType to pick an output MIME type and format code,
 * derives colour-depth, width and height parameters, and builds a query string. When maxImgSize is
 * 0 or above 5000 it returns the servlet URL with that query. Otherwise it first fetches the
 * adapted image over HTTP and returns a URL carrying the ID read from a response header.
 */
package oracle.panama.multimedia.impl;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import oracle.panama.http.HttpClient;
import oracle.panama.http.HttpClientFactory;
import oracle.panama.http.RequestMethod;
import oracle.panama.multimedia.ImageRequest;
import oracle.panama.multimedia.ImageResponse;
import oracle.panama.rt.util.CharacterTranscoder;

/**
 * The image adaption worker is to convert MIME type capability to the image adapter parameter
 *
 */
public class ImageProcessorWorker {
  /**
   * Name of the response header whose value identifies the adapted image in the fetch path of
   * process.
   */
  private static String ADAPTED_IMAGE_ID = "OracleImgAdaptServletImgID";
  /**
   * Per-instance lookups filled once by the constructor from the static arrays; process and
   * getFileFormat only read them, so one worker can serve repeated calls.
   */
  private Hashtable mimeToFileformat = new Hashtable();
  private Hashtable fileformatToMime = new Hashtable();
  private Hashtable mimeformatToExt = new Hashtable();
  static String[][] ff2Mime = {
        {"WBMP", "image/vnd.wap.wbmp"},
        {"GIFF", "image/gif"},
        {"JFIF", "image/jpeg"},
        {"PNGF", "image/png"},
        {"BMPF", "image/x-ms-bmp"},
        {"CALS", "image/x-cals"},
        {"PBMF", "image/x-portable-bitmap"},
        {"PGMF", "image/x-portable-graymap"},
        {"PICT", "image/x-pict"},
        {"PNMF", "image/x-portable-anymap"},
        {"PPMF", "image/x-portable-pixmap"},
        {"RASF", "image/x-cmu-raster"},
        {"TIFF", "image/tiff"},
  };
  /**
   * Several MIME spellings map to one format code, e.g. image/jpg, image/jpe and image/jpeg all
   * give JFIF, so getFileFormat treats them as the same format when matching.
   */
  static String[][] mime2ff = {
        {"image/vnd.wap.wbmp", "WBMP"},
        {"image/gif", "GIFF"},
        {"image/jpeg", "JFIF"},
        {"image/jpg", "JFIF"},
        {"image/jpe", "JFIF"},
        {"image/x-png", "PNGF"},
        {"image/png", "PNGF"},
        {"image/x-ms-bmp", "BMPF"},
        {"image/bmp", "BMPF"},
        {"image/x-cals", "CALS"},
        {"image/x-portable-bitmap", "PBMF"},
        {"image/x-portable-graymap", "PGMF"},
        {"image/x-pict", "PICT"},
        {"image/x-portable-anymap", "PNMF"},
        {"image/x-portable-pixmap", "PPMF"},
        {"image/x-cmu-raster", "RASF"},
        {"image/tiff", "TIFF"},
  };
  
  /**
   * Only the types listed here yield an &exp= extension parameter; image/x-cals, for instance, has
   * a format code but no extension.
   */
  static String[][] mime2ext = {
        {"image/vnd.wap.wbmp", "wbmp"},
        {"image/gif", "gif"},
        {"image/jpeg", "jpg"},
        {"image/jpg", "jpg"},
        {"image/jpe", "jpg"},
        {"image/x-png", "png"},
        {"image/png", "png"},
        {"image/x-ms-bmp", "bmp"},
        {"image/bmp", "bmp"},
        {"image/tiff", "tif"},
  };
  /**
   * Hashtable.put replaces the value on a repeated key, so a later row would win; the shown arrays
   * repeat no first entry.
   */
  public ImageProcessorWorker()
  {
      for(int i=0; i < mime2ff.length; i++){
        mimeToFileformat.put(mime2ff[i][0], mime2ff[i][1]);
      }
      for(int i=0; i < ff2Mime.length; i++){
        fileformatToMime.put(ff2Mime[i][0], ff2Mime[i][1]);
      }
      for(int i=0; i < mime2ext.length; i++){
        mimeformatToExt.put(mime2ext[i][0], mime2ext[i][1]);
      }
  }

  // Processs the image request from the client and returns the adapted image information.
  // The device capability info is passed to the image adapter servlet as URL parameters.
  // For small maximum image sizes the adapted image is requested up front, and the image ID
  // header of the response is used to compose the URL reference to the adapted image
  public ImageResponse process(
    String servletName,   // the name of the processor
    ImageRequest request, // The image request that contain requested image properties 
    boolean isImgCapable, // image capability of the client device.
    boolean isColorCapable, // color capability of the client device.
    boolean isRelativeUrlSupported, // support relative URL  for client device
    int bitsPerPixel,   // bits per pixel supported by the client device 
    int width,         // the width of the client device screen 
    int height,        // the height of the client device screen 
    String aaClientDevCat,  // device category
    int maxImgSize,        // the max image size that is supported in receiving the image
    String[] mimeTypes     // Array of image MIME types, that the client device is able to display
  ) throws Exception {
    // Devices without image support get a response holding only the original URL, with no
    // adaptation.
    if(!isImgCapable)
    {
      return new ImageResponse(request.getURL());
    }
    // These JPEG defaults stay in force when mimeTypes is empty.
    String outFileFormatString = "JFIF";
	String outMimeTypeString = "image/jpeg";
    String inMimeTypeString = request.getInputMimeType();
    if(mimeTypes.length != 0)
    {
	  if(inMimeTypeString == null || inMimeTypeString.length() == 0)
	  {
	  	 // With no input type, the device's first listed type is used.
	  	 outFileFormatString = getFileFormat(mimeTypes[0]);
		 outMimeTypeString = getMimeType(mimeTypes[0]);
	  }
	  else
	  {
	  	String inFileFormatString = getFileFormat(inMimeTypeString);
        // Scans from the last listed type back to the first and stops at the first whose format
        // code equals the input's, ignoring case. Without a match the loop ends on index 0 and
        // keeps the first listed type. Example: input image/jpg (JFIF) with list {image/png,
        // image/jpeg} stops at i=1 with image/jpeg; input image/tiff with the same list ends on
        // image/png.
        int i = mimeTypes.length-1;
	  	for(; i >= 0; i--)
	  	{
	  		outFileFormatString = getFileFormat(mimeTypes[i]);
	    	outMimeTypeString = getMimeType(mimeTypes[i]);
			if(inFileFormatString.equalsIgnoreCase(outFileFormatString))
				break;
		}
	  }
	}
    String outContentFormatString = "";
    // Colour devices get a palette parameter only at 8 bits with PNG or BMP output, or at 4 or 2
    // bits; any other depth, such as 16 or 24, adds no &cf.
    if(isColorCapable){
      if(bitsPerPixel == 8 && (outFileFormatString.equals("PNGF") || outFileFormatString.equals("BMPF"))) 
        outContentFormatString = "&cf=8BITLUT";
      else if(bitsPerPixel == 4)
        outContentFormatString = "&cf=4BITLUT";
      else if(bitsPerPixel == 2)
        outContentFormatString = "&cf=MONOCHROME";
    } else {
      // Non-colour devices with 1 bit or less, 0 included, are sent as monochrome; at 8 bits, JPEG
      // output gets a plain gray format instead of a gray palette.
      if(bitsPerPixel > 1) {
        if(bitsPerPixel == 8){
          if(outFileFormatString.equals("JFIF"))
	        outContentFormatString = "&cf=8BITGRAY";
	      else
	        outContentFormatString = "&cf=8BITLUTGRAY";
	    } else if(bitsPerPixel == 4)
          outContentFormatString = "&cf=4BITLUTGRAY";
        else if(bitsPerPixel == 2)
          outContentFormatString = "&cf=MONOCHROME";
      }
      else 
        outContentFormatString = "&cf=MONOCHROME";
    }

    String outWString = "";
    // A desired width of 0 or less falls back to the screen width minus 25, e.g. 176 gives &w=151.
    // The device-category default is used only when that is still 0 or less, i.e. screens 25
    // pixels wide or narrower; other categories then get no &w.
    int imgDisplayWidth = request.getDesiredImageWidth();
    if(imgDisplayWidth <= 0)
      imgDisplayWidth = width - 25;
    if(imgDisplayWidth > 0) {
      outWString = new StringBuffer().append("&w=").append(imgDisplayWidth).toString();
    } else {
      if(aaClientDevCat.equals("pcbrowser")) 
        outWString = "&w=200";
      else if(aaClientDevCat.equals("pdabrowser")) 
        outWString = "&w=150";
      else if(aaClientDevCat.equals("microbrowser")) 
        outWString = "&w=100";
    }

    String outHString = "";
    // Same fallback as the width but with a margin of 5, e.g. a 208 screen gives &h=203.
    int imgDisplayHeight=request.getDesiredImageHeight();
    if(imgDisplayHeight <= 0)
      imgDisplayHeight=height - 5;
    if(imgDisplayHeight > 0)
      outHString = new StringBuffer().append("&h=").append(imgDisplayHeight).toString();
    else {
      if(aaClientDevCat.equals("pcbrowser")) 
        outHString = "&h=480";
      else if(aaClientDevCat.equals("pdabrowser")) 
        outHString = "&h=150";
      else if(aaClientDevCat.equals("microbrowser")) 
        outHString = "&h=100";
    }

	// A malformed servletName throws MalformedURLException out of process. The URL's path, without
	// host, is kept with a trailing '?' for devices that accept relative URLs.
	URL u = new URL(servletName);
	String relativeServletName = u.getPath();
	if (!(relativeServletName.endsWith("?")))
      relativeServletName = new StringBuffer().append(relativeServletName).append("?").toString();

    StringBuffer requestURLBuf = new StringBuffer("url=");
          // Only the source URL is encoded with the default Java encoding; the other values are
          // just escaped.
          requestURLBuf.append(CharacterTranscoder.encodeNEscapeValue(request.getURL(), CharacterTranscoder.getDefaultJavaEncoding()));
          requestURLBuf.append(outWString);
          requestURLBuf.append(outHString);
          requestURLBuf.append(outContentFormatString).append("&mt=");
           requestURLBuf.append(CharacterTranscoder.escapeValue(outMimeTypeString));
           requestURLBuf.append("&mr=TRUE");

    // e.g. image/png adds &exp=.png, while image/x-cals adds nothing.
    String extension = (String) mimeformatToExt.get(outMimeTypeString);
    if (extension != null) {
      requestURLBuf.append("&exp=.").append(CharacterTranscoder.escapeValue(extension));
    }
    String requestURL = requestURLBuf.toString();
    //Without a small maximum image size the client refers to the adapter servlet directly.
    //Otherwise the adapted image is fetched here and referenced by the returned image ID.

    if(maxImgSize == 0 || maxImgSize > 5000)
    {
      // The device calls the adapter itself, through relativeServletName or the full servletName
      // followed by the query.
      if(isRelativeUrlSupported)
        requestURL = new StringBuffer().append(relativeServletName).append(requestURL).toString();
      else
        requestURL = new StringBuffer().append(servletName).append(requestURL).toString();
      return new ImageResponse(requestURL);
    }
    HttpClientFactory factory = HttpClientFactory.getInstance();
    RequestMethod method = RequestMethod.GET;
    boolean debug = false;
    // The server fetches the image itself, so the full servletName is always used here, and
    // &p=true is appended.
    requestURL = new StringBuffer().append(servletName).append(requestURL).append("&p=true").toString();
    String responseURL = "id=";
    HttpClient httpClient = factory.createHttpClient(requestURL, method, debug);
    try
    {
      httpClient.connect();
      try {
        // The header value follows id=, giving a short reference instead of the long query. Any
        // failure reading it is rethrown with the effective URL added for context.
        responseURL = new StringBuffer().append(responseURL).append(httpClient.getResponseHeader(ADAPTED_IMAGE_ID)).toString();
      } catch (Exception e) {
    	String errMsg = new StringBuffer().append("Error reading header data from \"").append(httpClient.getEffectiveURL().toExternalForm()).append("\" Error Message: ").append(e.getLocalizedMessage()).toString();
    	throw new Exception(errMsg);
      }
    } catch (MalformedURLException e0) {
      // Connection failures are rethrown as plain Exception carrying only the message.
      throw new Exception(e0.getLocalizedMessage());
    } catch (IOException e1) {
      throw new Exception(e1.getLocalizedMessage());
    }
    // The id query gets a relative or absolute prefix, chosen the same way as in the direct case.
    if(isRelativeUrlSupported)
      responseURL = new StringBuffer().append(relativeServletName).append(responseURL).toString();
    else
      responseURL = new StringBuffer().append(servletName).append(responseURL).toString();
    return new ImageResponse(responseURL);
  }

  /**
   * Drops anything from the first space on before the table lookup. A type missing from the table
   * falls back to its subtype upper-cased, e.g. image/webp gives WEBP; a string with no '/' is
   * upper-cased whole.
   */
  private String getFileFormat(String mType){
    String ret = null;
    int spaceIndex = mType.indexOf(' ');
    if(spaceIndex > 0){
      ret = (String) mimeToFileformat.get(mType.substring(0, spaceIndex));
    }
    else {
      ret = (String) mimeToFileformat.get(mType);
    }
    if(ret == null){
      ret = mType.substring(mType.indexOf('/')+1).toUpperCase();
    }
    return ret;
  }
  
  /**
   * Returns the part before the first space, so a listed type with trailing attributes becomes a
   * bare MIME type for &mt= and for the extension lookup.
   */
  private String getMimeType(String mType){
    int spaceIndex = mType.indexOf(' ');
    if(spaceIndex > 0){
      return mType.substring(0, spaceIndex);
    }
    return mType;
  }
}
