package oracle.panama.core.xform;

/**
 * Adds only a fixed gateway name to XHTMLToVoiceXML; Verascape builds the grammars.
 */
public class VerascapeBase extends XHTMLToVoiceXML
{
	protected String GatewayName()
	{
		return "Verascape";
	}
}
