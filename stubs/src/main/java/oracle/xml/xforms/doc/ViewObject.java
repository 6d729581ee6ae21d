// Stand-in for the vendor's XForms view hook oracle.xml.xforms.doc.ViewObject: adapts an object
// (image, audio, video) of a view to the device.
package oracle.xml.xforms.doc;

public interface ViewObject
{
  boolean objectAdaptation(ViewElement element, String type, String url, boolean contains);
}
