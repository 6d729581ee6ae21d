// Stand-in for the vendor's XML parser class oracle.xml.parser.v2.XSLStylesheet: a compiled
// stylesheet (JDK TrAX Templates), made by XSLProcessor.newXSLStylesheet.
package oracle.xml.parser.v2;

import javax.xml.transform.Templates;

public class XSLStylesheet
{
  final Templates templates;

  XSLStylesheet(Templates templates)
  {
    this.templates = templates;
  }
}
