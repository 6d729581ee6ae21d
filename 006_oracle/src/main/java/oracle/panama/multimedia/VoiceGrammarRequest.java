package oracle.panama.multimedia;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Holds the URL, input/output types and parameters of a voice grammar request. Only the
 * constructors check the URL; the setters store any value.
 */
public class VoiceGrammarRequest {
  private String url ; 
  private String inMimetype; 
  private String outMimetype; 
  private String inType;  
  private String outType ; 
  private String[][] params ; 

  /**
   * Constructor an VoiceGrammar Object
   *
   * @exception java.net.MalformedURLException
   * @param inUrl
   * @param inTypeStr
   * @param inMimetypeStr
   * @param outTypeStr
   * @param outMimetypeStr
   * @param paramStrings
   */
public VoiceGrammarRequest(String inUrl,String inTypeStr, String inMimetypeStr,
String outTypeStr,String outMimetypeStr,String[][] paramStrings)
 throws java.net.MalformedURLException{
			//Do validation of the input arragument.
    new URL(inUrl);
    // The URL object built above is only a syntax check; the original string is what is kept.
    this.url=inUrl;
    this.inMimetype = inMimetypeStr;
    this.outMimetype = outMimetypeStr;
    this.inType = inTypeStr;
    this.outType = outTypeStr;
    // The parameter array is stored as given, so later changes by the caller show through
    // getParams().
    this.params = paramStrings;
}

  /**
   * Constructor an VoiceGrammar Object
   *
   * @exception java.net.MalformedURLException
   * @param inUrl
   */
public VoiceGrammarRequest(String inUrl)throws java.net.MalformedURLException{
     //Do validation of the input arragument.
    new URL(inUrl);

    this.url=inUrl;
    // With this constructor every getter but getURL() returns null until the matching setter is
    // called.
    this.inMimetype = null;
    this.outMimetype =null;
    this.inType =null;
    this.outType =null ; 
    this.params =null ;
}

  /**
   * get the orginaling URL
   */
  public String getURL() {
    return this.url;
  }

  /**
   * get the input Mimetype
   */
  public String getInputMimeType() {
    return this.inMimetype;
  }
  
  /**
   * get the output Mimetype
   */
  public String getOutputMimeType() {
    return this.outMimetype;
  }
  
  /**
   * get the input type
   */
  public String getInputType() {
    return this.inType;
  }

  /**
   * get the output type
   */
  public String getOutputType() {
    return this.outType;
  }

  /**
   * get the params
   */
  public String[][] getParams() {
    return this.params;
  }

  /**
   * Set the URL
   */
  public void setURL(String url) {
    // Unlike the constructors, this does not check that the string parses as a URL.
    this.url = url ; 
  }

  /**
   * Set a InputMimeType 
   */
  public void setInputMimeType(String mimetype ) {
    this.inMimetype=mimetype ; 
  }
  /**
   * Set a OutputMimeType
   */
  public void setOutputMimeType( String mimetype ) {
    this.outMimetype=mimetype ; 
  }

  /**
   * Set a InputType
   */
  public void setInputType( String type ) {
    this.inType = type ;
  }

  /**
   * Set a OutputType  
   */
public void setOutputType( String type ) {
    this.outType = type ; 
  }

/**
   * Set a Params 
   */
public void setParams( String[][] params ) {
    this.params = params ; 
  }

}
