package oracle.panama.xhtml;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import oracle.panama.xhtml.css.CSSUtil;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.doc.XFormsAbstractElement;

import org.w3c.dom.Element;
import org.w3c.dom.css.CSSStyleSheet;

/**
 * A small device for the tests: media type, screen size in pixels, millimetres per pixel and em,
 * boolean and integer features, a user agent style sheet; and a response that rewrites URLs by
 * a visible prefix.
 */
class TestDevice implements XDevice
{
   final String mediaType;
   final int widthPx, heightPx;
   final Map<String, Boolean> booleans = new HashMap<>();
   final Map<String, Integer> integers = new HashMap<>();
   String css = "";

   TestDevice(String mediaType, int widthPx, int heightPx)
   {
      this.mediaType = mediaType;
      this.widthPx = widthPx;
      this.heightPx = heightPx;
   }

   public CSSStyleSheet getCSSStyleSheet() { return CSSUtil.createStyleSheet(css, "ua"); }
   public String getDeviceCategoryName() { return "test"; }
   public String getMediaType() { return mediaType; }
   public boolean isMediaType(String type) { return mediaType.equals(type); }
   public int getMediaFeatureInteger(String name) { return integers.getOrDefault(name, 0); }
   public boolean getMediaFeatureBoolean(String name) { return booleans.getOrDefault(name, false); }
   public String getMediaFeatureString(String name) { return null; }
   public HashSet getMediaFeatureSet(String name) { return new HashSet(); }
   public String[] getAudioFormatPreferences() { return new String[] {"audio/wav"}; }
   public String[] getImageFormatPreferences() { return new String[] {"image/png"}; }
   public String[] getVideoFormatPreferences() { return new String[0]; }
   public XDeliveryContextAttribute getXDeliveryContextAttribute(String name) { return null; }
   public XRtDevice getXRtDevice(XRequest request) { return null; }

   /** 0.25 mm a pixel, 4 mm an em. */
   public double getMediaFeatureLength(String name, String unit)
   {
      double px = "device-width".equals(name) || "width".equals(name) ? widthPx
                : "device-height".equals(name) || "height".equals(name) ? heightPx : 0;
      double mm = px * 0.25;
      switch (unit)
      {
         case "px": return px;
         case "mm": return mm;
         case "cm": return mm / 10;
         case "in": return mm / 25.4;
         case "pt": return mm / 25.4 * 72;
         case "pc": return mm / 25.4 * 6;
         case "em": return mm / 4;
         default: return 0;
      }
   }

   /** A response whose server URLs are the application URLs behind "/mcs?url=". */
   static class Response implements XResponse
   {
      public String getMidTierURL(AbstractViewRenderingContext vrc, XFormsAbstractElement instance, XMLElement xmlElement) { return "http://server.test/mcs"; }
      public String getXhtmlDocumentURL(AbstractViewRenderingContext vrc, XFormsAbstractElement instance, XMLElement xmlElement, String urlValue) { return urlValue; }
      public String encodeURL(AbstractViewRenderingContext vrc, XFormsAbstractElement instance, XMLElement xmlElement, String name, String url) { return "http://server.test/mcs?url=" + url; }
      public boolean isProtocolSwitch(AbstractViewRenderingContext vrc, XFormsAbstractElement instance, XMLElement xmlElement) { return false; }
      public boolean isProtocolSwitch(AbstractViewRenderingContext vrc, String url) { return false; }
      public String rewriteMultimediaURL(AbstractViewRenderingContext vrc, XFormsAbstractElement instance, XMLElement xmlElement, String url, int multimediaType, boolean urlExpanded, String fileExtension) { return "http://server.test/media?type=" + multimediaType + "&src=" + fileExtension; }
      public void rewriteMobileScriplets(Element root) { }
   }
}
