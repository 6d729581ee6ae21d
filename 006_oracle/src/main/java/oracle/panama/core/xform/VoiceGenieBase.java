package oracle.panama.core.xform;

/**
 * Adds only a fixed gateway name to XHTMLToVoiceXML; VoiceGenie builds the grammars.
 */
public class VoiceGenieBase extends XHTMLToVoiceXML
{
	protected String GatewayName()
	{
		return "VoiceGenie";
	}
}
