/*
 * Converts grammars into VoiceGenie-flavoured GSL text for voice or DTMF recognition, returned as
 * a "grammar" or "dtmf" element whose text child holds the GSL. Plain text becomes one ".AG<uid>"
 * rule that carries a dummy slot. SRGS XML is walked recursively through its rule, item, one-of,
 * token, ruleref and tag nodes, with every handler appending to one shared StringBuffer, so the
 * output follows document order. In voice mode, sequences are wrapped in parentheses, alternatives
 * in brackets and tag actions in braces. DTMF mode emits only filtered key characters, and for XML
 * it reads only the first rule.
 */
package oracle.panama.core.xform;

import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XMLText;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VoiceGenie extends VoiceGenieBase {
	private final String space = " ";

	// Translate the gsl MIME type into the VoiceGenie MIME type
	protected String TranslatedMIMEType(String mode, String type) {
		// The comparison is exact and case-sensitive, so any other string passes through
		// unchanged; mode is not consulted.
		if (type.equals("application/x-gsl")) {
			return "application/x-voicegenie-nuance";
		} else
			return type;
	}

	// Always use voicegenie-nuance.
	protected String GeneratedGrammarMIMEType(String source, String mode) {
		// Neither source nor mode affects the result.
		return "application/x-voicegenie-nuance";
	}

	// TextToGrammar generates the grammar rule
	protected Element TextToGrammar(String text, String context,
			String mode, String uid, Document doc) {

		Element grammar_root = null;
		// Any mode other than "voice" gets a dtmf element. Example: text "Yes, please!", uid "7",
		// voice gives ".AG7 ( yes  please  ) { < 7DummySlot \"\" > } ".
		if (mode.equals("voice")) {
			grammar_root = doc.createElementNS("", "grammar");
			grammar_root.setAttribute("type",
					"application/x-voicegenie-nuance");
		} else {
			grammar_root = doc.createElementNS("", "dtmf");
		}
		// Add the proper VoiceGenie flourishes to the grammar text
		grammar_root.appendChild(doc.createTextNode(".AG" + uid + space
				+ TextToGSL(text, mode) + " { < " + uid + "DummySlot \"\" > } "));

		return grammar_root;
	}
    
	private String NormalizedText(String text) {
		String NormalizedText = "";

		// Replace every non-letter with a space, and fold case.
		for (int i=0; i < text.length(); i++ ) {
			char mychar = text.charAt(i);	
			if (Character.isLetter(mychar))
				NormalizedText = NormalizedText + Character.toLowerCase(mychar);
			else
				NormalizedText = NormalizedText + space;
		}

		return NormalizedText;
	}

	private String GSL_DTMFText(String text) {
		StringBuffer DTMF = new StringBuffer();

		// keep only digits, whitespace, '*' and '#' (valid chars for DTMF)
		for (int i=0; i < text.length(); i++ ) {
			char mychar = text.charAt(i);
			if (Character.isDigit(mychar) || Character.isWhitespace(mychar)
					|| mychar == '*' || mychar == '#') {
				DTMF.append(mychar);
			}
		}
		return DTMF.toString();
	}

	// TextToGSL wraps the normalized text (voice) or the DTMF keys (dtmf)
	// in a parenthesized GSL expression.
	private String TextToGSL(String text, String mode) {
		String GSLGrammar = "( ";
		// A mode that is neither "voice" nor "dtmf" yields the empty group "(  )".
		if (mode.equals("voice"))
			GSLGrammar = GSLGrammar + NormalizedText(text);
		else if (mode.equals("dtmf"))
			GSLGrammar = GSLGrammar + GSL_DTMFText(text);
		return GSLGrammar + " )";
	}

	// XMLToGrammar converts an SRGS XML grammar into a GSL grammar element
	protected Element XMLToGrammar(String name, String context,
			String uid, String placement, Element inGrammar,
			Document document) throws Exception {

		Element grammar_root = null;
		String mode = null;

		// A missing mode attribute reads as an empty string, so it falls to voice like any value
		// other than "dtmf".
		if (inGrammar.getAttribute("mode").equals("dtmf")) {
			grammar_root = document.createElementNS("", "dtmf");
			mode = "dtmf";
		} else {
			grammar_root = document.createElementNS("", "grammar");
			grammar_root.setAttribute("type",
					"application/x-voicegenie-nuance");
			mode = "voice";
		}

		StringBuffer GSL = new StringBuffer();
		// The root rule is named ".RootGrammar" in GSL
		String rule;
		if (inGrammar.hasAttribute("root"))
			rule = inGrammar.getAttribute("root");
		else
			rule = "";

		// The root wrapper is voice-only. Root "city" with uid "5" gives ".RootGrammar5 ( City )
		// ", plus the dummy-slot action for link or choice contexts.
		if (!rule.equals("") && mode.equals("voice")) {
			GSL.append(".RootGrammar");
			GSL.append(uid);
			GSL.append(" ( ");
			GSL.append(Capitalize(rule));
			GSL.append(" ) ");
			if (context.equals("link") || context.equals("choice"))
				GSL.append(" { < " + uid + "DummySlot \"\" > } ");
		}

		if (mode.equals("voice")) {
			// Each rule child, whatever its id or scope, is emitted as a named GSL rule in
			// document order.
			NodeList rules = ((XMLNode) inGrammar)
					.selectNodes("*[local-name(.)='rule']");
			for (int i = 0; i < rules.getLength(); i++) {
				ruleProc(mode, rule, (Element) rules.item(i), GSL);
			}
		} else {
			// In DTMF mode nothing is produced unless a root attribute is given. Even then, the
			// first rule child is used whether or not its id matches the root.
			if (rule != null && !rule.equals("")) {
				NodeList rules = ((XMLNode) inGrammar)
						.selectNodes("*[local-name(.)='rule' and position()=1]");

				for (int i = 0; i < rules.getLength(); i++) {
					ruleProc(mode, rule, (Element) rules.item(i), GSL);
				}
			}
		}
		// Append the constructed GSL grammar text.

		grammar_root.appendChild(document.createTextNode(GSL.toString()));

		return grammar_root;

	}

	// Capitalize the first letter of the string.
	private String Capitalize(String word) {
		// An empty word makes charAt(0) throw StringIndexOutOfBoundsException, so a rule without
		// an id, or a ruleref uri of just "#", fails here.
		return Character.toUpperCase(word.charAt(0)) + word.substring(1);

	}

	private void ruleProc(String mode, String rootrule, Element rule,
			StringBuffer GSL) throws Exception {
		if (mode.equals("voice")) {
			// Public rules get a leading '.', so id "city" with scope public starts ".City ( ".
			if (rule.hasAttribute("scope")
					&& rule.getAttribute("scope").equals("public"))
				GSL.append(".");
			GSL.append(Capitalize(rule.getAttribute("id")));
			GSL.append(" ( ");
		}
		// The raw id is passed down as the current rule name, so tagProc can tell whether it is
		// inside the root rule.
		ruleExpansionsProc(mode, rootrule, rule.getAttribute("id"), rule, GSL);
		if (mode.equals("voice"))
			GSL.append(" ) ");
	}

	private void ruleExpansionsProc(String mode, String rootrule,
			String rule, Element e, StringBuffer GSL) throws Exception {
		// Other child elements, such as example, are not selected; whitespace-only text nodes are
		// filtered out below.
		NodeList ruleExpansions = ((XMLNode) e)
				.selectNodes("*[local-name(.)='token' or local-name(.)='ruleref' or local-name(.)='item' or local-name(.)='one-of' or local-name(.)='tag']|text()");
		for (int i = 0; i < ruleExpansions.getLength(); i++) {
			Node re = ruleExpansions.item(i);
			if (re.getNodeType() == Node.TEXT_NODE
					&& !((XMLText) re).isWhiteSpaceNode()) {
				textProc(mode, re.getNodeValue(), GSL);
			} else if (re.getNodeType() == Node.ELEMENT_NODE) {
				Element ce = (Element) re;
				String name = localName(ce);
				if (name.equals("token")) {
					tokenProc(mode, rootrule, rule, ce, GSL);
				} else if (name.equals("ruleref")) {
					rulerefProc(mode, rootrule, rule, ce, GSL);
				} else if (name.equals("item")) {
					itemProc(mode, rootrule, rule, ce, GSL);
				} else if (name.equals("one-of")) {
					oneOfProc(mode, rootrule, rule, ce, GSL);
				} else if (name.equals("tag")) {
					tagProc(mode, rootrule, rule, ce, GSL);
				}
			}
		}
	}

	private void textProc(String mode, String text, StringBuffer GSL) {
		if (mode.equals("voice")) {
			GSL.append(" ( ");
			GSL.append(NormalizedText(text));
			GSL.append(" ) ");
		} else {
			// DTMF keys are appended with no grouping or separators.
			GSL.append(GSL_DTMFText(text));
		}
	}

	private void tokenProc(String mode, String rootrule, String rule,
			Element e, StringBuffer GSL) throws Exception {
		if (mode.equals("voice"))
			GSL.append(" ( ");
		// Only direct text children count, so markup nested inside a token is ignored.
		NodeList texts = ((XMLNode) e).selectNodes("text()");
		if (texts != null) {
			for (int i = 0; i < texts.getLength(); i++)
				GSL.append(mode.equals("voice")
						? NormalizedText(texts.item(i).getNodeValue())
						: GSL_DTMFText(texts.item(i).getNodeValue()));
		}
		if (mode.equals("voice"))
			GSL.append(" ) ");
	}

	private void rulerefProc(String mode, String rootrule, String rule,
			Element e, StringBuffer GSL) {
		// Output comes only from voice-mode local references of the form "#id". "#digits" becomes
		// " ( Digits:digits )". External, special and aliased rulerefs, and every DTMF ruleref,
		// emit nothing.
		if (mode.equals("voice") && !e.hasAttribute("special")
				&& !e.hasAttribute("alias")) {
			String uri = null;
			if (e.hasAttribute("uri") && (uri = e.getAttribute("uri")).startsWith("#")) {
				GSL.append(" ( ");
				GSL.append(Capitalize(uri.substring(1)));
				GSL.append(":");
				GSL.append(uri.substring(1));
				GSL.append(" )");
			}
		}
	}

	private void itemProc(String mode, String rootrule, String rule,
			Element e, StringBuffer GSL) throws Exception {
		if (mode.equals("voice"))
			GSL.append(" ( ");
		String repeat = null;
		int dash = -1;
		// A repeat can be "m-n", "m-" (open upper, passed as an empty string) or a single "n",
		// which is passed as both bounds. A ranged repeat in DTMF mode emits nothing, and a
		// non-numeric count throws NumberFormatException.
		if (e.hasAttribute("repeat")
				&& !(repeat = e.getAttribute("repeat")).equals("")) {
			if ((dash = repeat.indexOf('-')) != -1) {
				if (mode.equals("voice"))
					RepeatProc(mode, rootrule, rule, Integer.parseInt(repeat
							.substring(0, dash)), repeat.substring(dash + 1),
							e, GSL);
			} else {
				RepeatProc(mode, rootrule, rule, Integer.parseInt(repeat),
						repeat, e, GSL);
			}
		} else {
			ruleExpansionsProc(mode, rootrule, rule, e, GSL);
		}
		if (mode.equals("voice"))
			GSL.append(" ) ");
	}

	/**
	 * Unrolls a repeat by recursion: one mandatory copy per unit of lower, then optional copies
	 * until upper reaches zero. "2-3" yields X X ?X, "2-" yields X +X, "0-" yields *X, and "3"
	 * yields X X X.
	 */
	private void RepeatProc(String mode, String rootrule, String rule,
			int lower, String upper, Element e, StringBuffer GSL)
			throws Exception {
		if (lower == 0) {
			if (!upper.equals("0")) {
				// An empty upper at lower 0 means unbounded, which maps to GSL Kleene star.
				if (upper.equals("")) { /* * */
					GSL.append(" (*( ");
					ruleExpansionsProc(mode, rootrule, rule, e, GSL);
					GSL.append(" )) ");
				} else { /* ? */
					GSL.append(" (?( ");
					ruleExpansionsProc(mode, rootrule, rule, e, GSL);
					GSL.append(" )) ");
					RepeatProc(mode, rootrule, rule, 0,
							(Integer.parseInt(upper) - 1) + "", e, GSL);
				}
			}
		} else if (lower == 1 && upper.equals("")) { /* + */
			GSL.append(" (+( ");
			ruleExpansionsProc(mode, rootrule, rule, e, GSL);
			GSL.append(" )) ");
		} else {
			if (upper.equals("")) {
				GSL.append(" ( ");
				ruleExpansionsProc(mode, rootrule, rule, e, GSL);
				GSL.append(" ) ");
				RepeatProc(mode, rootrule, rule, lower - 1, upper, e, GSL);
			} else {
				if (mode.equals("voice"))
					GSL.append(" ( ");
				ruleExpansionsProc(mode, rootrule, rule, e, GSL);
				if (mode.equals("voice"))
					GSL.append(" ) ");
				RepeatProc(mode, rootrule, rule, lower - 1, (Integer
						.parseInt(upper) - 1)
						+ "", e, GSL);
			}
		}
	}

	private void oneOfProc(String mode, String rootrule, String rule,
			Element e, StringBuffer GSL) throws Exception {
		if (mode.equals("voice")) {
			// Each alternative is an item, so each one lands inside the brackets wrapped in its
			// own parentheses.
			GSL.append(" [ ");
			itemsProc(mode, rootrule, rule, e, GSL);
			GSL.append(" ] ");
		} else {
			// A DTMF one-of is emitted only when it has exactly one item; any real choice produces
			// nothing.
			if (((XMLNode) e).selectNodes("*[local-name(.)='item']").getLength() == 1)
				itemsProc(mode, rootrule, rule, e, GSL);
		}
	}

	private void itemsProc(String mode, String rootrule, String rule,
			Element e, StringBuffer GSL) throws Exception {
		NodeList items = ((XMLNode) e).selectNodes("*[local-name(.)='item']");
		for (int i = 0; i < items.getLength(); i++)
			itemProc(mode, rootrule, rule, (Element) items.item(i), GSL);
	}

	private void tagProc(String mode, String rootrule, String rule, Element e,
			StringBuffer GSL) throws Exception {
		if (mode.equals("voice")) {
			GSL.append(" { ");
			String text = null;
			NodeList texts = ((XMLNode) e).selectNodes("text()");
			if (texts == null || texts.getLength() == 0) {
				text = "";
			} else if (texts.getLength() == 1) {
				text = texts.item(0).getNodeValue();
			} else {
				StringBuffer textbuf = new StringBuffer();
				// Several text children, for example split around a comment, are joined without
				// separators.
				for (int i = 0; i < texts.getLength(); i++) {
					textbuf.append(texts.item(i).getNodeValue());
				}
				text = textbuf.toString();
			}
			// In the root rule "city=paris;state=tx" becomes "< city paris > < state tx >".
			// Elsewhere the same text becomes "return([< city paris > < state tx >])", and text
			// without '=' such as "paris" becomes "return(paris)".
			if (rootrule.equals(rule))
				SlotFill(text, GSL); // fill the slots that result from
			// the
			// rule's parse
			else if (text.indexOf('=') != -1)
				ReturnStruct(text, GSL); // notify the controlling (parent)
			// page of the slot(s)
			else
				ReturnString(text, GSL); // notify the controlling (parent)
			// page of the single string value
			GSL.append(" } ");
		}
	}

	// fill the slot(s) that must be declared in the rule
	private void SlotFill(String command, // text of the tag
			StringBuffer GSL) {
		// expecting: x=a;y=b;z=c; ...
		int semicolon = -1;
		int equals = -1;
		// Splitting at the first ';' and recursing handles any number of pairs. A segment without
		// '=' emits nothing, and whitespace is not trimmed.
		if ((semicolon = command.indexOf(';')) != -1) {
			SlotFill(command.substring(0, semicolon), GSL);
			GSL.append(" ");
			SlotFill(command.substring(semicolon + 1), GSL);
		} else if ((equals = command.indexOf('=')) != -1) {
			GSL.append("< ");
			GSL.append(command.substring(0, equals)); // slot
			GSL.append(" ");
			GSL.append(command.substring(equals + 1)); // slot value
			GSL.append(" >");
		}
	}

	// "return" the slot(s) as a structure
	private void ReturnStruct(String command, // text of the tag
			StringBuffer GSL) {
		GSL.append("return([");
		// The pairs are rendered exactly as SlotFill renders them for the root rule, only wrapped
		// in the return brackets.
		SlotFill(command, GSL); // use the common SlotFill()
		GSL.append("])");
	}

	private void ReturnString(String value, StringBuffer GSL) {
		GSL.append("return(");
		// The value is inserted verbatim, with no escaping or quoting.
		GSL.append(value);
		GSL.append(")");
	}

	// Local name of an element; falls back to the expanded name when the
	// element has no namespace
	private String localName(Node nd) {
		String name = null;
		// A non-element node gives null; ruleExpansionsProc calls this only for element nodes.
		if (nd.getNodeType() == Node.ELEMENT_NODE) {
			String thisNamespace = nd.getNamespaceURI();
			if (thisNamespace == null) {
				name = ((XMLElement) nd).getExpandedName();
			} else {
				name = ((Element) nd).getLocalName();
			}
		}
		return name;
	}
}
