package oracle.panama.xhtml;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.doc.XFormsAbstractElement;

import org.w3c.dom.Element;

/**
 * Builds and rewrites the URLs written into rendered output. Each call receives the rendering
 * context, the XForms instance and the element concerned.
 */
public interface XResponse 
{
   /**
    * URL for a link or form in the mid tier.
    */
   public String getMidTierURL(AbstractViewRenderingContext vrc, XFormsAbstractElement instance, XMLElement xmlElement);
   
   /**
    * URL for a link which switches content into or out of the XHTML document. 
    */
   public String getXhtmlDocumentURL(AbstractViewRenderingContext vrc, XFormsAbstractElement instance, XMLElement xmlElement, String urlValue);
   
   /**
    * Encode the given URL.
    */
   public String encodeURL(AbstractViewRenderingContext vrc, XFormsAbstractElement instance, XMLElement xmlElement, String name, String url);
 
   /**
    * Is the element's URL for a protocol switch
    */
   public boolean isProtocolSwitch(AbstractViewRenderingContext vrc, XFormsAbstractElement instance, XMLElement xmlElement);
   
   /**
    * Is the URL for a protocol switch
    */
   public boolean isProtocolSwitch(AbstractViewRenderingContext vrc,String url);
   
   /**
    * Codes for the multimediaType argument of rewriteMultimediaURL. As interface fields they are
    * implicitly final, and each kind has its own value from 1 to 6.
    */
   public static int MULTIMEDIA_IMAGE_TYPE   = 1;
   public static int MULTIMEDIA_AUDIO_TYPE   = 2;
   public static int MULTIMEDIA_VIDEO_TYPE   = 3;
   public static int MULTIMEDIA_GRAMMAR_TYPE = 4;
   public static int MULTIMEDIA_RINGTONE_TYPE   = 5;
   public static int MULTIMEDIA_OTHER_TYPE   = 6;    
   /**
    * Get the multimedia object URL
    */
   public String rewriteMultimediaURL(AbstractViewRenderingContext vrc, XFormsAbstractElement instance, XMLElement xmlElement, String url, int multimediaType, boolean urlExpanded, String fileExtension);

   /** Rewrites mobile script-lets for Openwave and NOKIA, or back end markup language converters (specifically WML)
    * for other simpler markup languages
    * @param root 
    */
   public void rewriteMobileScriplets(Element root);
}
