/*
 * Supplies XSLDriver with this driver's stylesheet resource and turns on reparsing, so grammar
 * transform output is serialized and parsed again.
 */
package oracle.panama.core.xform.vgd;

/**
 * The VerascapeDriver self contained XSL stylesheet driver.
 **/

public class VerascapeDriver extends XSLDriver
{

    public VerascapeDriver() throws Exception{}
    
    protected boolean reparseOutput ()
    {
        return true;
    } 

    protected String XSLPath ()
    {
        return ("oracle/panama/core/xform/vgd/VerascapeDriver.xsl");
    }
    
}
