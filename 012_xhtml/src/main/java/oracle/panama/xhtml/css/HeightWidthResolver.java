package oracle.panama.xhtml.css;

import oracle.panama.xhtml.XDevice;

import org.apache.batik.css.CSSOMReadOnlyStyleDeclaration;
import org.apache.batik.css.CSSOMReadOnlyValue;
import org.apache.batik.css.HiddenChildElementSupport;
import org.apache.batik.css.value.ImmutableFloat;
import org.apache.batik.css.value.ImmutableValue;
import org.apache.batik.css.value.RelativeValueResolver;
import org.w3c.dom.Element;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.ViewCSS;

/**
 * Resolves height/width style values into units the device can render: ems, percentages or pixels
 * on grid devices, and pixels or percentages on bitmap devices.
 */
public class HeightWidthResolver implements RelativeValueResolver {

  private String propertyName;
  private ImmutableValue initialValue;
  private XDevice xDevice;


  /**
   * pn is the property handled; iv is both the default and the value used for the root.
   */
  public HeightWidthResolver(String pn, XDevice xdevice, ImmutableValue iv) {
    propertyName = pn;
    xDevice = xdevice;
    initialValue = iv;

  }

  /**
   * Returns whether this property value is inherited.
   */
  public boolean isInheritedProperty(){ return true; }

  /**
   * Returns the name of the property whose value is
   * relative.
   */
  public String getPropertyName() { return propertyName; }

  /**
   * Returns the default value of the property.
   */
  public CSSOMReadOnlyValue getDefaultValue() {
    return new CSSOMReadOnlyValue(initialValue);
  }

  /**
   * Resolves the specified value which contains only relative
   * values into a computed value.
   */
  public void resolveValue(Element e, String pe, ViewCSS view,
                           CSSOMReadOnlyStyleDeclaration decl,
                           CSSOMReadOnlyValue v, String p, int i) {

    ImmutableValue iv = v.getImmutableValue();

    // Non-null only for identifiers. The root gets the initial value, and any other element copies
    // its parent's computed value.
    ImmutableValue resolvedValue = resolveAutoValue(e, iv, view);

    if (resolvedValue == null) {
      // Grid devices keep ems, percentages and pixels, and convert absolute lengths to whole ems.
      // Any other type leaves resolvedValue null.
      if (CSSUtil.isGridDevice(xDevice)) {
        if (iv.getPrimitiveType() == CSSPrimitiveValue.CSS_EMS) {
          resolvedValue = iv;
        }
        else if (iv.getPrimitiveType() == CSSPrimitiveValue.CSS_PERCENTAGE) {
          resolvedValue = iv;
        }
        else if (iv.getPrimitiveType() == CSSPrimitiveValue.CSS_PX) {
          resolvedValue = iv;
        }
        else if (CSSUtil.isAbsoluteValue(iv)) {
          resolvedValue = getEMValueFromAbsValue(iv);
        }
      }
      else if (CSSUtil.isBitMapDevice(xDevice)) {
        if (iv.getPrimitiveType() == CSSPrimitiveValue.CSS_PX) {
          resolvedValue = iv;
        }
        else if (iv.getPrimitiveType() == CSSPrimitiveValue.CSS_PERCENTAGE) {
          resolvedValue = iv;
        }
        // This is a separate if, not an else-if: a pixel or percentage set above is replaced only
        // when CSSUtil.isAbsoluteValue accepts it.
        if (iv.getPrimitiveType() == CSSPrimitiveValue.CSS_EMS) {
           resolvedValue = getPixelValueFromEM(iv);
        }
        else if (CSSUtil.isAbsoluteValue(iv)) {
           resolvedValue = getPixelValueFromAbsValue(iv);
        }
      }
      else {
        System.out.println("device type (grid/ bitmap) is not set");
      }
    }
    // When nothing resolved, the declaration is left unchanged.
    if (resolvedValue != null) {
      CSSOMReadOnlyValue val = new CSSOMReadOnlyValue(resolvedValue);
      decl.setPropertyCSSValue(getPropertyName(), val, p, i);
    }
    else
      System.out.println("resolved value is null");
  }

  /**
   * Resolves an identifier value (such as auto) from the parent's
   * computed value, or the initial value for the root.
   */
  private ImmutableValue resolveAutoValue(Element elt,
                                          ImmutableValue iv,
                                          ViewCSS view) {
     ImmutableValue retValue = null;
     // Every identifier, not only auto, is resolved from the parent or the initial value.
     if (iv.getPrimitiveType() == CSSPrimitiveValue.CSS_IDENT) {
     if (iv != ValueConstants.AUTO_VALUE) {

     }
     Element pElmt = HiddenChildElementSupport.getParentElement(elt);

     if (pElmt == null)  {
        retValue = this.initialValue;
     }
    else {
        CSSOMReadOnlyStyleDeclaration pdecl =
        (CSSOMReadOnlyStyleDeclaration) view.getComputedStyle(pElmt, null);
        CSSOMReadOnlyValue parentCSSValue =
            (CSSOMReadOnlyValue) pdecl.getPropertyCSSValue(getPropertyName());
        retValue = parentCSSValue.getImmutableValue();
      }
    }
    return retValue;
  }

  /**
   * Resolves a percentage value.
   */
  private ImmutableValue resolvePercentageValue(Element elt,
                                                ImmutableValue iv,
                                                ViewCSS view){
    /*
    * From spec:
    *
    * Percentage for the heights of elements whose parent
    * element has a specified height is calculated as the given percentage
    * value multiplied by the element's parent's computed height.
    *
    * If the height of the containing block is not specified explicitly
    * (i.e., it depends on content height), and this element is not
    * absolutely positioned, the value computes to `auto'.
    */
    Element pElmt = HiddenChildElementSupport.getParentElement(elt);
    // Without a parent there is no containing height, so the result is null.
    if (pElmt == null)
      return null;

    CSSOMReadOnlyStyleDeclaration pdecl = (CSSOMReadOnlyStyleDeclaration) view.getComputedStyle(
                                                                                      pElmt, null);
    CSSOMReadOnlyValue parentCSSValue = (CSSOMReadOnlyValue) pdecl.getPropertyCSSValue(getPropertyName());
    // An identifier parent value such as auto makes the result auto. Otherwise the result is a
    // share of the parent in the parent's unit, e.g. 50% of 200px gives 100px.
    if (parentCSSValue.getPrimitiveType() == CSSPrimitiveValue.CSS_IDENT) {
        return ValueConstants.AUTO_VALUE;
    } else {
        short t = parentCSSValue.getPrimitiveType();
        float v = iv.getFloatValue(CSSPrimitiveValue.CSS_PERCENTAGE);

        float parentFloatVal = parentCSSValue.getFloatValue(t);
        float f = (parentFloatVal * v)/100;

    return new ImmutableFloat(t, f);
    }
  }

  /**
   * Millimetres are divided by the pixel ratio and rounded, e.g. 10mm at a ratio of 0.25 gives
   * 40px. A zero ratio returns the value unchanged.
   */
  private ImmutableValue getPixelValueFromAbsValue(ImmutableValue iv) {

    ImmutableValue retValue = iv;
    // we must convert to pixel because the GridRenderDevice
    // does not handle non pixel dimensions
    // get pixel ratio
    float pixelRatio = CSSUtil.getPixelRatio(xDevice);
    // get abs length in millimetres
    // convert with int value only
    if (pixelRatio != 0) {
      float absLength = iv.getFloatValue(CSSPrimitiveValue.CSS_MM);
      int noOfPixels = Math.round(absLength / pixelRatio);
      retValue = new ImmutableFloat(CSSPrimitiveValue.CSS_PX, noOfPixels);
    }
    return retValue;
  }
  /**
   * ems times font size, divided by the pixel ratio and rounded, e.g. 2em with font size 4 and
   * ratio 0.25 gives 32px. A zero font size or zero ratio returns the value unchanged.
   */
  private ImmutableValue getPixelValueFromEM(ImmutableValue iv) {

    ImmutableValue retValue = iv;
    // we must convert to pixel because the GridRenderDevice
    // does not handle non pixel dimensions
    // get font size and pixel ratio
    float fontSize = CSSUtil.getFontSize(xDevice);
    float pixelRatio = CSSUtil.getPixelRatio(xDevice);
    // convert with int value only
    if (fontSize != 0 && pixelRatio != 0) {
      float noOfEms = iv.getFloatValue(CSSPrimitiveValue.CSS_EMS);
      float absLength = fontSize * noOfEms;
      int noOfPixels = Math.round(absLength / pixelRatio);
      retValue = new ImmutableFloat(CSSPrimitiveValue.CSS_PX, noOfPixels);
    }
    return retValue;
  }
  //
  // This is a work around.
  // we should not be converting pixel values to em
  // according to spec, em is used for font size only.
  //  Have to modify FontSizeResolver to solvee some issues
  // before we can modify this class which is fairly easy
  private ImmutableValue getEMValueFromAbsValue(ImmutableValue iv) {
    // Millimetres divided by font size, rounded to whole ems, e.g. 10mm with font size 4 gives 3em
    // (2.5 rounds up). A zero font size returns the value unchanged.
    ImmutableValue retValue = iv;

    // get font size
    float fontSize = CSSUtil.getFontSize(xDevice);

    if (fontSize != 0) {
      float absValue = iv.getFloatValue(CSSPrimitiveValue.CSS_MM);
      int noOfEms = Math.round(absValue / fontSize);
      retValue = new ImmutableFloat(CSSPrimitiveValue.CSS_EMS, noOfEms);
    }
    return retValue;
  }
}
