/*
 * Converts grammars into GSL text for voice or DTMF input, either from a plain phrase or from an
 * XML grammar made of rule, token, item, one-of, ruleref and tag elements. XMLToGrammar walks each
 * rule through ruleProc. ruleExpansionsProc then sends every child to a handler, and a handler may
 * call back into it. All handlers append to one StringBuffer passed down the calls, so the output
 * follows the visit order. The mode string passed along chooses between voice output, with
 * parentheses, brackets and return tags, and bare DTMF key strings.
 */
package oracle.panama.core.xform;

import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XMLText;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Motorola extends MotorolaBase
{
	/**
	 * Single space that NormalizedText puts in place of every non-letter, so punctuation and
	 * blanks both become gaps.
	 */
	private final String space = " ";

	/**
	 * Returns the GSL MIME type whatever the source or mode; it matches the type attribute set on
	 * generated voice grammars.
	 */
	protected String GeneratedGrammarMIMEType(String source,String mode)
	{
		return "application/x-gsl";
	}

	/**
	 * Mode "voice" yields a grammar element typed as GSL, and any other mode yields a dtmf
	 * element; either one holds the text converted by TextToGSL.
	 */
	protected Element TextToGrammar(String text,String context,String mode,
			String uid,Document doc)
	{
		Element grammar = null;

		if (mode.equals("voice"))
		{
			grammar = doc.createElementNS("","grammar");

			grammar.setAttribute("type","application/x-gsl");
		}
		else
			grammar = doc.createElementNS("","dtmf");

	    grammar.appendChild(doc.createTextNode(TextToGSL(text,mode)));

	    return grammar;
	}

	/**
	 * Lower-cases letters and turns every other character into one space, so the length stays the
	 * same; for example "Hi, Bob" becomes "hi  bob", where the comma and the blank give two
	 * spaces.
	 */
	private String NormalizedText(String text)
	{
		String normalized = "";

		for (int i = 0;i < text.length();i++)
		{
			char c = text.charAt(i);

			if (Character.isLetter(c))
				normalized = new StringBuffer().append(normalized).
					append(Character.toLowerCase(c)).toString();
			else
				normalized = new StringBuffer().append(normalized).
					append(space).toString();
		}

		return normalized;
	}

	/**
	 * Keeps only digits, whitespace, '*' and '#', so "1-2#" yields "12#".
	 */
	private String GSL_DTMFText(String text)
	{
		StringBuffer DTMF = new StringBuffer();

		for (int i = 0;i < text.length();i++)
		{
			char c = text.charAt(i);

			if (Character.isDigit(c) || Character.isWhitespace(c) || (c == '*') || (c == '#'))
				DTMF.append(c);
		}

		return DTMF.toString();
	}

	/**
	 * Wraps the converted text in parentheses; a mode other than voice or dtmf leaves just "(  )".
	 */
	private String TextToGSL(String text,String mode)
	{
		String GSLGrammar = "( ";

		if (mode.equals("voice"))
			GSLGrammar = new StringBuffer().append(GSLGrammar).
				append(NormalizedText(text)).toString();
		else if (mode.equals("dtmf"))
			GSLGrammar = new StringBuffer().append(GSLGrammar).
				append(GSL_DTMFText(text)).toString();

		return new StringBuffer().append(GSLGrammar).append(" )").toString();
	}

	/**
	 * The input's mode attribute picks the output: "dtmf" gives a dtmf element, and anything else,
	 * including a missing attribute, gives a GSL grammar element.
	 */
	protected Element
		XMLToGrammar(String name,String context,String uid,String placement,
			Element inGrammar,Document document) throws Exception
	{
		Element grammar = null;

		String mode = null;

		if (inGrammar.getAttribute("mode").equals("dtmf"))
		{
			grammar = document.createElementNS("","dtmf");

			mode = "dtmf";
		}
		else
		{
			grammar = document.createElementNS("","grammar");

			grammar.setAttribute("type","application/x-gsl");

			mode = "voice";
		}

		StringBuffer GSL = new StringBuffer();

		String root = null;

		if (inGrammar.hasAttribute("root"))
			root = inGrammar.getAttribute("root");
		else
			root = "";

		// In voice mode a non-empty root adds a public entry rule named after uid that points at
		// the capitalised root rule, e.g. root "city" and uid "7" give ".RootGrammar7 ( City ) ".
		if (!root.equals("") && mode.equals("voice"))
		{
			GSL.append(".RootGrammar");
			GSL.append(uid);
			GSL.append(" ( ");
			GSL.append(Capitalize(root));
			GSL.append(" ) ");
		}

		// Voice mode translates every rule child. DTMF mode translates only the first rule child,
		// only when a root is given, and writes no rule name or parentheses around it.
		if (mode.equals("voice"))
		{
			NodeList rules = ((XMLNode)inGrammar).selectNodes("*[local-name(.)='rule']");

			for (int i = 0;i < rules.getLength();i++)
				ruleProc(mode,root,(Element)rules.item(i),GSL);
		}
		else if ((root != null) && (!root.equals("")))
		{
			NodeList rules = ((XMLNode)inGrammar).
				selectNodes("*[local-name(.)='rule' and position()=1]");

			for (int i = 0;i < rules.getLength();i++)
				ruleProc(mode,root,(Element)rules.item(i),GSL);
		}

		grammar.appendChild(document.createTextNode(GSL.toString()));

		return grammar;
	}

	/**
	 * Upper-cases the first character to turn a rule id into a GSL rule name; the word must be
	 * non-empty, because charAt(0) throws otherwise.
	 */
	private String Capitalize(String word)
	{
		return new StringBuffer().
			append(Character.toUpperCase(word.charAt(0))).
			append(word.substring(1)).toString();
	}

	/**
	 * In voice mode writes one GSL rule, with public scope marked by a leading dot, so a public
	 * rule "city" opens ".City ( ".
	 */
	private void ruleProc(String mode,String root,Element rule,StringBuffer GSL)
		throws Exception
	{
		if (mode.equals("voice"))
		{
			if (rule.hasAttribute("scope") &&
					rule.getAttribute("scope").equals("public"))
				GSL.append(".");

			GSL.append(Capitalize(rule.getAttribute("id")));
			GSL.append(" ( ");
		}

		// The rule id is passed down so tagProc can tell whether it is running inside the root
		// rule.
		ruleExpansionsProc(mode,root,rule.getAttribute("id"),rule,GSL);

		if (mode.equals("voice"))
			GSL.append(" ) ");
	}

	private void ruleExpansionsProc(String mode,String root,String rule,
			Element e,StringBuffer GSL)
		throws Exception
	{
		// The union returns the supported child elements and the text nodes in document order, so
		// the output follows the source order; any other element is ignored.
		NodeList ruleExpansions = ((XMLNode)e).
			selectNodes("*[local-name(.)='token' or local-name(.)='ruleref' or " +
				"local-name(.)='item' or local-name(.)='one-of' or " +
				"local-name(.)='tag']|text()");

		for (int i = 0;i < ruleExpansions.getLength();i++)
		{
			Node re = ruleExpansions.item(i);

			// Whitespace-only text between elements is skipped so that it adds no empty groups.
			if ((re.getNodeType() == Node.TEXT_NODE) &&
					(!((XMLText)re).isWhiteSpaceNode()))
				textProc(mode,re.getNodeValue(),GSL);
			else if (re.getNodeType() == Node.ELEMENT_NODE)
			{
				Element ce = (Element)re;

				String name = localName(ce);

				if (name.equals("token"))
					tokenProc(mode,root,rule,ce,GSL);
				else if (name.equals("ruleref"))
					rulerefProc(mode,root,rule,ce,GSL);
				else if (name.equals("item"))
					itemProc(mode,root,rule,ce,GSL);
				else if (name.equals("one-of"))
					oneOfProc(mode,root,rule,ce,GSL);
				else if (name.equals("tag"))
					tagProc(mode,root,rule,ce,GSL);
			}
		}
	}

	private void textProc(String mode,String text,StringBuffer GSL)
	{
		if (mode.equals("voice"))
		{
			GSL.append(" ( ");
			GSL.append(NormalizedText(text));
			GSL.append(" ) ");
		}
		else
			GSL.append(GSL_DTMFText(text));
	}

	private void tokenProc(String mode,String root,String rule,Element e,
			StringBuffer GSL)
		throws Exception
	{
		if (mode.equals("voice"))
			GSL.append(" ( ");

		NodeList texts = ((XMLNode)e).selectNodes("text()");

		if (texts != null)
			for (int i = 0;i < texts.getLength();i++)
				GSL.append(mode.equals("voice") ?
					NormalizedText(texts.item(i).getNodeValue()) :
					GSL_DTMFText(texts.item(i).getNodeValue()));

		if (mode.equals("voice"))
			GSL.append(" ) ");
	}

	/**
	 * Only local references of the form "#id" are written, and only in voice mode: "#city" gives "
	 * ( City:city )". Special and alias references, other URIs and every DTMF reference write
	 * nothing.
	 */
	private void rulerefProc(String mode,String root,String rule,Element e,
			StringBuffer GSL)
	{
		if (mode.equals("voice") &&
				(!e.hasAttribute("special")) && (!e.hasAttribute("alias")))
		{
			String uri = null;

			if (e.hasAttribute("uri") &&
					(uri = e.getAttribute("uri")).startsWith("#"))
			{
				GSL.append(" ( ");
				GSL.append(Capitalize(uri.substring(1)));
				GSL.append(":");
				GSL.append(uri.substring(1));
				GSL.append(" )");
			}
		}
	}

	/**
	 * An absent or empty repeat expands the children once. A range "m-n" or "m-" reaches
	 * RepeatProc only in voice mode, and a plain count "n" is passed with n as both bounds.
	 */
	private void itemProc(String mode,String root,String rule,Element e,
			StringBuffer GSL)
		throws Exception
	{
		if (mode.equals("voice"))
			GSL.append(" ( ");

		String repeat = null;
		int dash = -1;

		if (!e.hasAttribute("repeat") ||
				(repeat = e.getAttribute("repeat")).equals(""))
			ruleExpansionsProc(mode,root,rule,e,GSL);
		else
		{
			if ((dash = repeat.indexOf('-')) != -1)
			{
				if (mode.equals("voice"))
					RepeatProc(mode,root,rule,
						Integer.parseInt(repeat.substring(0,dash)),
						repeat.substring(dash + 1),e,GSL);
			}
			else
				RepeatProc(mode,root,rule,Integer.parseInt(repeat),repeat,e,GSL);
		}

		if (mode.equals("voice"))
			GSL.append(" ) ");
	}

	/**
	 * Unrolls a repeat by recursion, lowering both bounds by one for each required copy. For "2-4"
	 * it writes two plain copies, then two (?( )) copies at lower 0 until upper reaches "0". An
	 * empty upper ends in (*( )) at lower 0 or (+( )) at lower 1, so "2-" gives one plain copy and
	 * then a (+( )) group.
	 */
	private void RepeatProc(String mode,String root,String rule,int lower,
			String upper,Element e,StringBuffer GSL)
		throws Exception
	{
		if (lower == 0)
		{
			if (!upper.equals("0"))
			{
				if (upper.equals(""))
				{
					GSL.append(" (*( ");
					ruleExpansionsProc(mode,root,rule,e,GSL);
					GSL.append(" )) ");
				}
				else
				{
					GSL.append(" (?( ");
					ruleExpansionsProc(mode,root,rule,e,GSL);
					GSL.append(" )) ");
					RepeatProc(mode,root,rule,0,new StringBuffer().
						append(Integer.parseInt(upper) - 1).append("").toString(),e,GSL);
				}
			}
		}
		else if ((lower == 1) && upper.equals(""))
		{
			GSL.append(" (+( ");
			ruleExpansionsProc(mode,root,rule,e,GSL);
			GSL.append(" )) ");
		}
		else if (upper.equals(""))
		{
			GSL.append(" ( ");
			ruleExpansionsProc(mode,root,rule,e,GSL);
			GSL.append(" ) ");

			RepeatProc(mode,root,rule,lower-1,upper,e,GSL);
		}
		else
		{
			// Parentheses are written only in voice mode, so a DTMF count such as "3" repeats the
			// keys three times with no grouping.
			if (mode.equals("voice"))
				GSL.append(" ( ");

			ruleExpansionsProc(mode,root,rule,e,GSL);

			if (mode.equals("voice"))
				GSL.append(" ) ");

			RepeatProc(mode,root,rule,lower - 1,new StringBuffer().
				append(Integer.parseInt(upper) - 1).append("").toString(),e,GSL);
		}
	}

	/**
	 * Voice mode writes the items as a bracketed GSL set of alternatives. DTMF mode writes the
	 * content only when there is exactly one item, and nothing otherwise.
	 */
	private void oneOfProc(String mode,String root,String rule,Element e,
			StringBuffer GSL)
		throws Exception
	{
		if (mode.equals("voice"))
		{
			GSL.append(" [ ");
			itemsProc(mode,root,rule,e,GSL);
			GSL.append(" ] ");
		}
		else if (((XMLNode)e).
				selectNodes("*[local-name(.)='item']").getLength() == 1)
			itemsProc(mode,root,rule,e,GSL);
	}

	private void itemsProc(String mode,String root,String rule,Element e,
			StringBuffer GSL)
		throws Exception
	{
		NodeList items = ((XMLNode)e).selectNodes("*[local-name(.)='item']");

		for (int i = 0;i < items.getLength();i++)
			itemProc(mode,root,rule,(Element)items.item(i),GSL);
	}

	/**
	 * Tag text, joined from all its text children, becomes slot assignments in the root rule, a
	 * returned structure when it contains '=', and a returned string otherwise. DTMF mode writes
	 * nothing.
	 */
	private void tagProc(String mode,String root,String rule,Element e,
			StringBuffer GSL)
		throws Exception
	{
		if (mode.equals("voice"))
		{
			GSL.append(" { ");

			NodeList texts = ((XMLNode)e).selectNodes("text()");

			String text = null;

			if ((texts == null) || (texts.getLength() == 0))
				text = "";
			else if (texts.getLength() == 1)
				text = texts.item(0).getNodeValue();
			else
			{
				StringBuffer textbuf = new StringBuffer();

				for (int i = 0;i < texts.getLength();i++)
					textbuf.append(texts.item(i).getNodeValue());

				text = textbuf.toString();
			}

			if (root.equals(rule))
				SlotFill(text,GSL);
			else if (text.indexOf('=') != -1)
				ReturnStruct(text,GSL);
			else
				ReturnString(text,GSL);

			GSL.append(" } ");
		}
	}

	/**
	 * Splits on the first ';' and recurses, writing each name=value part as "< name value >". So
	 * "a=1;b=2" gives "< a 1 > < b 2 >", and a part without '=' writes nothing but keeps its
	 * separating space.
	 */
	private void SlotFill(String command,StringBuffer GSL)
	{
		int semicolon = -1;
		int equals = -1;

		if ((semicolon = command.indexOf(';')) != -1)
		{
			SlotFill(command.substring(0,semicolon),GSL);
			GSL.append(" ");
			SlotFill(command.substring(semicolon + 1),GSL);
		}
		else if ((equals = command.indexOf('=')) != -1)
		{
			GSL.append("< ");
			GSL.append(command.substring(0,equals));
			GSL.append(" ");
			GSL.append(command.substring(equals + 1));
			GSL.append(" >");
		}
	}

	/**
	 * For example "x=1" gives "return([< x 1 >])".
	 */
	private void ReturnStruct(String command,StringBuffer GSL)
	{
		GSL.append("return([");
		SlotFill(command,GSL);
		GSL.append("])");
	}

	private void ReturnString(String value,StringBuffer GSL)
	{
		GSL.append("return(");
		GSL.append(value);
		GSL.append(")");
	}

	/**
	 * Elements without a namespace URI are named through the parser's expanded name, and the
	 * others through the DOM local name; non-elements give null.
	 */
	private String localName(Node nd)
	{
		if (nd.getNodeType() == Node.ELEMENT_NODE)
		{
			String thisNamespace = nd.getNamespaceURI();

			if (thisNamespace == null)
				return ((XMLElement)nd).getExpandedName();

			return ((Element)nd).getLocalName();
		}

		return null;
	}
}
