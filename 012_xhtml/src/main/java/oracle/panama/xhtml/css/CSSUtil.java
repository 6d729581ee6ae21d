package oracle.panama.xhtml.css;

import oracle.panama.xhtml.XDevice;

import org.apache.batik.css.CSSOMStyleSheet;
import org.apache.batik.css.value.ImmutableValue;
import org.w3c.css.sac.Parser;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSStyleSheet;

/**
 * CSS helpers for devices: grid (character) or bitmap device, the size of a pixel and of an em
 * in millimetres (from the device's own lengths of its width), absolute units, and style sheets
 * from text.
 */
public class CSSUtil
{
  private CSSUtil()
  {
  }

  /** A device whose display is a grid of characters (media feature grid). */
  public static boolean isGridDevice(XDevice device)
  {
    return device.getMediaFeatureBoolean("grid");
  }

  /** A device whose display is made of pixels (not a grid). */
  public static boolean isBitMapDevice(XDevice device)
  {
    return !isGridDevice(device);
  }

  /** A length in an absolute unit (mm, cm, in, pt, pc). */
  public static boolean isAbsoluteValue(ImmutableValue value)
  {
    switch (value.getPrimitiveType())
    {
      case CSSPrimitiveValue.CSS_MM:
      case CSSPrimitiveValue.CSS_CM:
      case CSSPrimitiveValue.CSS_IN:
      case CSSPrimitiveValue.CSS_PT:
      case CSSPrimitiveValue.CSS_PC:
        return true;
      default:
        return false;
    }
  }

  /** Millimetres per pixel of the device, 0 if unknown. */
  public static float getPixelRatio(XDevice device)
  {
    return ratio(device, "px");
  }

  /** Millimetres per em (the device's font size), 0 if unknown. */
  public static float getFontSize(XDevice device)
  {
    return ratio(device, "em");
  }

  private static float ratio(XDevice device, String unit)
  {
    double mm = device.getMediaFeatureLength("device-width", "mm");
    double units = device.getMediaFeatureLength("device-width", unit);
    return mm == 0 || units == 0 ? 0f : (float)(mm / units);
  }

  /** A style sheet with the rules of the given CSS text. */
  public static CSSStyleSheet createStyleSheet(String css, String title)
  {
    Parser parser = new CSSParser();
    CSSOMStyleSheet sheet = new CSSOMStyleSheet(null, null, null, title, null, null,
                                                new ValueFactoryMapImpl(parser), parser);
    sheet.appendRules(css);
    return sheet;
  }
}
