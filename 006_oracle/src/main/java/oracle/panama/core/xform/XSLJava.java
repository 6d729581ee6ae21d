package oracle.panama.core.xform;

import oracle.panama.rt.util.CharacterTranscoder;
import oracle.panama.util.ResourceLoader;

/**
 * Java helpers of the voice transformers: the localized phrases behind the
 * %local stylesheet.*% placeholders, and the URL of the grammar adaptation
 * servlet that converts an external grammar for a gateway.
 */
public class XSLJava
{
    private static final String MESSAGES = "oracle.panama.core.xform.XSLJavaMessages";

    private static final String DRIVER_PACKAGE = "oracle.panama.core.xform.vgd.";

    /**
     * The grammar adaptation servlet; system property oracle.panama.vgrammar.url,
     * by default the path /vgrammar on the server that serves the VoiceXML.
     */
    private static final String GRAMMAR_SERVLET_URL =
        System.getProperty("oracle.panama.vgrammar.url", "/vgrammar");

    /**
     * Returns the phrase for key (e.g. "stylesheet.mainmenu") in the default
     * locale, or null when the key is unknown.
     */
    public static String getLocalizedMessage(String key)
    {
        return ResourceLoader.getInstance().getLocalResources(MESSAGES).getString(key);
    }

    /**
     * The vgd driver class of a gateway: "Motorola" gives
     * oracle.panama.core.xform.vgd.MotorolaDriver, no gateway the XSLDriver.
     */
    static String driverClassName(String gateway)
    {
        if (gateway == null || gateway.length() == 0)
            return DRIVER_PACKAGE + "XSLDriver";
        return DRIVER_PACKAGE + gateway + "Driver";
    }

    /**
     * Returns the URL under which the grammar adaptation servlet serves the
     * grammar at url (of type inType) converted by the gateway's driver.
     * Empty values are left out of the query.
     */
    public static String processGrammar(String url, String inType, String inMime,
                                        String gateway, String outMime,
                                        String name, String context, String uid,
                                        String version, String lang, String mode,
                                        String root, String tagFormat, String base)
    {
        StringBuffer query = new StringBuffer(GRAMMAR_SERVLET_URL);
        query.append('?');
        appendParam(query, "gurl", url);
        appendParam(query, "git", inType);
        appendParam(query, "got", driverClassName(gateway));
        appendParam(query, "om", outMime);
        appendParam(query, "name", name);
        appendParam(query, "context", context);
        appendParam(query, "uid", uid);
        appendParam(query, "version", version);
        appendParam(query, "lang", lang);
        appendParam(query, "mode", mode);
        appendParam(query, "root", root);
        appendParam(query, "tag-format", tagFormat);
        appendParam(query, "base", base);
        return query.toString();
    }

    private static void appendParam(StringBuffer query, String name, String value)
    {
        if (value == null || value.length() == 0)
            return;
        if (query.charAt(query.length() - 1) != '?')
            query.append('&');
        query.append(name).append('=')
             .append(CharacterTranscoder.encodeNEscapeValue(value, "UTF-8"));
    }
}
