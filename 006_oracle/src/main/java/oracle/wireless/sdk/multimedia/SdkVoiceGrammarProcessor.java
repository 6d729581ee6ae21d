/*
 * Builds, without any network call, a URL to the "/vgrammar?" servlet of the current web
 * application that describes a voice grammar request. The query carries the grammar URL, input
 * type, output type, output MIME type and then each name/value pair from the request. The
 * resulting string is wrapped in a VoiceGrammarResponse. One stateless instance is shared through
 * getInstance.
 */
package oracle.wireless.sdk.multimedia;

import oracle.panama.multimedia.VoiceGrammarRequest;
import oracle.panama.multimedia.VoiceGrammarResponse;
import oracle.panama.rt.util.CharacterTranscoder;
import oracle.wireless.sdk.SdkException;
import oracle.wireless.sdk.SdkRequestWrapper;

public class SdkVoiceGrammarProcessor
{
    private static final SdkVoiceGrammarProcessor instance =
                                                   new SdkVoiceGrammarProcessor();

    private SdkVoiceGrammarProcessor(){

    }

    private String getServerURL(SdkRequestWrapper request)
    {
        String servletName = new StringBuffer().append("http://").
			                                append(request.getServerName()).
                                                        toString();
        
        int serverPort     = request.getServerPort();
        if ( serverPort != 80 ) {
            servletName    = new StringBuffer().append(servletName).
                                                append(":").
                                                append(serverPort). 
                                                        toString();
        }

        servletName        = new StringBuffer().append(servletName).
                                                append(request.getContextPath()).
                                                append("/vgrammar?").
                                                        toString();

        return servletName;
    }

    public static final SdkVoiceGrammarProcessor getInstance(){
         return instance;
    }
 
    public VoiceGrammarResponse process(VoiceGrammarRequest    request,
                                        SdkRequestWrapper sdkrequest)
    throws SdkException
    {
         String servletName       = getServerURL(sdkrequest);
         sdkrequest.getSdkSession().getDevice();

	// The URL already ends in "?", so the first parameter is appended without a leading "&".
	StringBuffer requestURL = new StringBuffer(servletName); 
		requestURL.append(new StringBuffer().
			append("gurl=").
                        append(CharacterTranscoder.encodeNEscapeValue(request.getURL(), CharacterTranscoder.getDefaultJavaEncoding())).
                        toString());

	requestURL.append(new StringBuffer().
			append("&git=").
			append(CharacterTranscoder.escapeValue(request.getInputType())).
			toString());

	requestURL.append(new StringBuffer().
			append("&got=").
			append(CharacterTranscoder.escapeValue(request.getOutputType())).
			toString());
	requestURL.append(new StringBuffer().
			append("&om=").
			append(CharacterTranscoder.escapeValue(request.getOutputMimeType())).
			toString());

	// An empty array adds nothing. Each row must hold at least a name at index 0 and a value at
	// index 1; the name is appended as given.
	String[][] params = request.getParams();
	for(int i=0; i < params.length; i++)
	{
		//params[i][0] is the param Name and params[i][1] is the value
		requestURL.append(new StringBuffer().
			append("&").
			append(params[i][0]).
			append("=").
                        append(CharacterTranscoder.encodeNEscapeValue(params[i][1], CharacterTranscoder.getDefaultJavaEncoding())).
			toString());
	}

  	return new VoiceGrammarResponse(requestURL.toString());
    }
}
