/*
 * Gives XSLDriver this driver's own stylesheet resource and has each grammar transform's output
 * serialized and reparsed into a new document.
 */
package oracle.panama.core.xform.vgd;

/**
 * The MotorolaDriver self contained XSL stylesheet driver.
 **/

public class MotorolaDriver extends XSLDriver {

    public MotorolaDriver() throws Exception {}
    
    protected boolean reparseOutput ()
    {
        return true;
    } 

    protected String XSLPath ()
    {
        return ("oracle/panama/core/xform/vgd/MotorolaDriver.xsl");
    }
}
