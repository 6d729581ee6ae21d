/*
 * Rewrites link attributes on an element during annotation and always returns true. SimpleResult
 * gets a servicehome attribute holding the response's mid-tier URL, and SimpleEmail and
 * SimplePhone are left alone. On other elements, target is passed through createIaswURL, and so is
 * src except on SimpleImage and SimpleGrammar.
 */
package oracle.panama.mxml.annotation;

import oracle.panama.mxml.MResponse;
import oracle.panama.xhtml.view.processors.IaswHrefProcessor;

import org.w3c.dom.Element;

public class IaswHrefAnnotator extends MAnnotator{
  public static final String ATTR_SECURE = "secure";
  public static final String ATTR_NOOP = "nop";

  public boolean annotate(MAnnotatorContext context, Element element) throws MAnnotationException {
    String tagName = element.getTagName();

    if("SimpleResult".equals(tagName)){
      MResponse response = context.getDocumentContext().getResponse();
      String midTierURL = response.getMidTierURL(context,element);
      element.setAttribute("servicehome",midTierURL);
    } 
    else if("SimpleEmail".equals(tagName) || "SimplePhone".equals(tagName)) {
      // email and phone elements are left unchanged
    } 
    else {
      String target = element.getAttribute("target");
      // DOM getAttribute returns an empty string for a missing attribute, so the length check
      // skips absent ones.
      if(target != null && target.length() > 0){
        target = createIaswURL(context,element,"target",target);
        element.setAttribute("target",target);
      }
      String src = element.getAttribute("src");
      if(src != null && src.length() > 0){
        if(!("SimpleImage".equals(tagName) || "SimpleGrammar".equals(tagName))){
          src = createIaswURL(context,element,"src",src);
          element.setAttribute("src",src);
        }
      }
    }
    return true;
  }
  /**
   * Only URIs starting with IaswHrefProcessor's HTTP or HTTPS prefix, tested on a lower-cased
   * copy, go through encodeURL in their original spelling; others pass unchanged.
   */
  private String createIaswURL(MAnnotatorContext context, Element element, String attrName,String absuri){
    String absuriTmp = absuri.toLowerCase();
    String iaswuri = null;
    if(absuriTmp.startsWith(IaswHrefProcessor.PROTOCOL_HTTP)||absuriTmp.startsWith(IaswHrefProcessor.PROTOCOL_HTTPS)){
      MResponse response = context.getDocumentContext().getResponse();
      iaswuri = response.encodeURL(context, element, attrName, absuri);
    }
    else{
      iaswuri = absuri;
    }
    // An element without a secure attribute is marked nop="true" whatever the scheme.
    String secureStr = element.getAttribute(ATTR_SECURE);
    if(secureStr == null || secureStr.length() == 0){
      element.setAttribute(ATTR_NOOP,"true");
    }
    return iaswuri;
  }
}
