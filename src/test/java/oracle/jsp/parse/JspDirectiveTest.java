/*
 * Exercises the directive base class through a page directive whose attribute descriptions drive
 * the checks for repeats, unknown names, missing required attributes and values outside an allowed
 * list. The parse state's collectErrors flag decides whether an error is thrown or collected, and
 * a parms flag lets a repeat replace the earlier value instead of being an error. A second test
 * checks the text and XML renderings once valid attributes are in place.
 */
package oracle.jsp.parse;

import static org.junit.jupiter.api.Assertions.*;

import oracle.xml.parser.v2.XMLDocument;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class JspDirectiveTest
{
  /** A page directive as a translator would define it. */
  static class PageDirective extends JspDirective
  {
    public JspDirectiveAttrDesc getDirectiveDescription()
    {
      return new JspDirectiveAttrDesc("page", false, true, null);
    }

    public JspDirectiveAttrDesc[] getAttributeDescriptions()
    {
      // Going by the expected errors, the first flag marks a required attribute and the second
      // marks one that may be given only once; the array lists the allowed values.
      return new JspDirectiveAttrDesc[] {
        new JspDirectiveAttrDesc("language", false, true, new String[] {"java", "sqlj"}),
        new JspDirectiveAttrDesc("import", false, false, null),
        new JspDirectiveAttrDesc("errorPage", true, true, null)};
    }

    public Element toBasicXMLElement(JspParseState state)
    {
      return new XMLDocument().createElementNS("http://java.sun.com/JSP/Page", "jsp:directive.page");
    }
  }

  /**
   * This state records errors in parseErrors instead of throwing, so one directive can report
   * several problems in a row.
   */
  private static JspParseState collecting()
  {
    JspParseState s = new JspParseState(new Jsp2JavaParms(), null, "/a.jsp");
    s.collectErrors = true;
    return s;
  }

  @Test
  void reportsBadAttributesWithTheBundleMessages() throws Exception
  {
    JspParseState s = collecting();
    PageDirective d = new PageDirective();
    d.addAttribute(s, "language", "java");
    // This repeat is reported and dropped, so language stays java, while import accepts repeats
    // and keeps the last value.
    d.addAttribute(s, "language", "sqlj");
    d.addAttribute(s, "import", "java.util.*");
    d.addAttribute(s, "import", "java.io.*");
    d.addAttribute(s, "session", "true");
    // Missing required attributes can only be found once every attribute has been added, which is
    // why the errorPage error comes last.
    d.validateAttributes(s);
    // The replace strips the exception class prefix that toString puts before each collected
    // message.
    assertEquals("[/a.jsp: Attribute language may be given only once, "
      + "/a.jsp: Unknown attribute session, "
      + "/a.jsp: Missing required attribute errorPage]", s.parseErrors.toString()
        .replace("oracle.jsp.parse.JspParseException: ", ""));
    assertEquals("java", d.getAttrValue("language"));
    assertEquals("java.io.*", d.getAttrValue("import"));

    JspParseState strict = new JspParseState(new Jsp2JavaParms(), null, "/a.jsp");
    // Without collectErrors, a value outside the allowed list throws at once from addAttribute.
    JspParseException e = assertThrows(JspParseException.class,
        () -> new PageDirective().addAttribute(strict, "language", "cobol"));
    assertEquals("/a.jsp: Invalid value \"cobol\" for attribute language", e.getMessage());

    Jsp2JavaParms forgiving = new Jsp2JavaParms();
    forgiving.forgiveDupDirectiveAttr = true;
    PageDirective f = new PageDirective();
    // Each call gets a fresh state, and forgiveDupDirectiveAttr lets the second language replace
    // the first instead of being reported.
    f.addAttribute(new JspParseState(forgiving, null, "/a.jsp"), "language", "java");
    f.addAttribute(new JspParseState(forgiving, null, "/a.jsp"), "language", "sqlj");
    assertEquals("sqlj", f.getAttrValue("language"));
  }

  @Test
  void rendersAsTextAndXml() throws Exception
  {
    JspParseState s = collecting();
    PageDirective d = new PageDirective();
    assertEquals(0, d.toXMLElement(s).getAttributes().getLength());
    d.addAttribute(s, "errorPage", "/err.jsp");
    d.addAttribute(s, "language", "java");
    d.validateAttributes(s);
    assertTrue(s.parseErrors.isEmpty());

    assertEquals("Directive: page value: null\n\tAttributes: [errorPage=\"/err.jsp\", language=\"java\"]",
                 d.toString());
    Element e = d.toXMLElement(s);
    assertEquals("directive.page", e.getLocalName());
    assertEquals("/err.jsp", e.getAttribute("errorPage"));
    assertEquals("java", e.getAttribute("language"));
  }
}
