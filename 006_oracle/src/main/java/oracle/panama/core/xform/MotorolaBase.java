/*
 * Supplies the gateway name "Motorola" to the XHTML-to-VoiceXML transform.
 */
package oracle.panama.core.xform;

public class MotorolaBase extends XHTMLToVoiceXML
{
	protected String GatewayName()
	{
		return "Motorola";
	}
}
