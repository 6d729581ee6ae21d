/*
 * Points XSLDriver at this driver's stylesheet with reparsed output, rewrites tel: URIs by
 * dropping the plus sign, and builds record-path code that takes the path from the recorded value.
 */
package oracle.panama.core.xform.vgd;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The SpeechGenieDriver self contained XSL stylesheet driver.
 **/

public class SpeechGenieDriver extends XSLDriver {

    public SpeechGenieDriver() throws Exception {}
    
    protected boolean reparseOutput ()
    {
        return true;
    } 
      
	public String destURI(String telURI) throws Exception
	{
		if(telURI.startsWith("tel:+"))
			return ("tel:" + telURI.substring("tel:+".length()));
		return telURI;
	}
    
    protected String XSLPath ()
    {
        return ("oracle/panama/core/xform/vgd/SpeechGenieDriver.xsl");
    }

	/**
	 * Builds an if whose cond tests recordVar for a '/': with none, inputName gets the quoted
	 * defaultPath; after the empty else, inputName gets recordVar from its first '/' on, so x/dtmf
	 * gives /dtmf. Only the if element is returned.
	 */
	public NodeList getRecordPathCode(String recordVar,String defaultPath, String inputName) throws Exception
	{
		XMLDocument doc = new XMLDocument();
		Element root = doc.createElementNS("","root");
		doc.appendChild(root);
		Element ifElt = doc.createElementNS("","if");
		ifElt.setAttribute("cond",recordVar + ".indexOf('/') == -1");
		root.appendChild(ifElt);
		Element assignment = doc.createElementNS("","assign");
		assignment.setAttribute("name",inputName);
		assignment.setAttribute("expr","'" + defaultPath	+ "'");
		ifElt.appendChild(assignment);
		ifElt.appendChild(doc.createElementNS("","else"));
		assignment = doc.createElementNS("","assign");
		assignment.setAttribute("name",inputName);
		assignment.setAttribute("expr", recordVar + ".substring(" + recordVar + ".indexOf('/'))");
		ifElt.appendChild(assignment);
		return ((XMLNode)root).selectNodes("*");
	}
}
