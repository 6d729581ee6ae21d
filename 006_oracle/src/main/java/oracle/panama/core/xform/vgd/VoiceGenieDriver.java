/*
 * Hands XSLDriver this driver's stylesheet resource and requests that grammar transform output be
 * serialized and reparsed into a new document.
 */
package oracle.panama.core.xform.vgd;

/**
 * The VoiceGenieDriver self contained XSL stylesheet driver.
 **/

public class VoiceGenieDriver extends XSLDriver {

    public VoiceGenieDriver () throws Exception {}
    
    protected boolean reparseOutput ()
    {
        return true;
    } 

    protected String XSLPath ()
    {
        return ("oracle/panama/core/xform/vgd/VoiceGenieDriver.xsl");
    }
}
