// Stand-in for the vendor's XForms view type oracle.xml.xforms.view.XFormsRenderingContext: the
// state of one rendering.
package oracle.xml.xforms.view;

public interface XFormsRenderingContext
{
  /** Property telling whether the rendering is for a visual device. */
  String VISUAL = "oracle.xml.xforms.view.visual";

  Object getProperty(Object key);

  void setProperty(Object key, Object value);

  XFormsRendererManager getRendererManager();
}
