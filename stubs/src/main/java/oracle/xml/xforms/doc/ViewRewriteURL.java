// Stand-in for the vendor's XForms view hook oracle.xml.xforms.doc.ViewRewriteURL: rewrites the
// URLs of a view for the server.
package oracle.xml.xforms.doc;

import oracle.xml.parser.v2.ViewAbstractAttr;

public interface ViewRewriteURL
{
  String rewriteURL(ViewElement element, ViewAbstractAttr attr, String url);

  boolean optimizeURL(ViewElement element, ViewAbstractAttr attr, String url);
}
