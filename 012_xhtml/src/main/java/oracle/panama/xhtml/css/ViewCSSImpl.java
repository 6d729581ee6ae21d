/*
 * Provides a CSS view over a document, adding its own relative value resolvers and media matching.
 * Most resolvers are created once, in a fixed order, into a static list shared by every view. The
 * height and width resolvers are created for each view because they depend on the device passed to
 * the constructor. Media matching evaluates each stylesheet medium as a query against that device
 * and applies the sheet when any one query succeeds.
 */
package oracle.panama.xhtml.css;

import java.util.Vector;

import oracle.panama.xhtml.XDevice;
import oracle.panama.xhtml.mediaquery.MediaQueryException;
import oracle.panama.xhtml.mediaquery.MediaQueryProcessor;

import org.apache.batik.css.AbstractViewCSS;
import org.apache.batik.css.value.RelativeValueResolver;
import org.w3c.dom.stylesheets.MediaList;
import org.w3c.dom.views.DocumentView;

/**
 * An implementation of {@link org.w3c.dom.css.ViewCSS}.
 */

public class ViewCSSImpl extends AbstractViewCSS {

  /**
   * Built once in the static initializer and only read afterwards, so every view registers these
   * same resolver objects.
   */
  private static Vector resolvers = new Vector();
  /**
   * The same singleton factory the value-factory map uses, reached through getInstance.
   */
  private static CSSPropertiesFactory cssPropFactory = CSSPropertiesFactoryImpl.getInstance();
  /**
   * Target device; when null, every media list matches.
   */
  private XDevice xDevice;

  static {
    // The order of this list is the order in which each view registers its shared resolvers.
    resolvers.add(cssPropFactory.createColorResolver());
    resolvers.add(cssPropFactory.createFontFamilyResolver());
    resolvers.add(cssPropFactory.createFontStyleResolver());
    resolvers.add(cssPropFactory.createFontVariantResolver());
    resolvers.add(cssPropFactory.createFontWeightResolver());
    resolvers.add(cssPropFactory.createFontSizeResolver());
    resolvers.add(cssPropFactory.createDisplayResolver());
    resolvers.add(cssPropFactory.createFloatResolver());
    resolvers.add(cssPropFactory.createClearResolver());
    resolvers.add(cssPropFactory.createBackGroundColorResolver());
    resolvers.add(cssPropFactory.createVolumeResolver());
    resolvers.add(cssPropFactory.createSpeakResolver());
    resolvers.add(cssPropFactory.createSpeakNumeralResolver());
    resolvers.add(cssPropFactory.createSpeakHeaderResolver());
    resolvers.add(cssPropFactory.createPauseAfterResolver());
    resolvers.add(cssPropFactory.createPauseBeforeResolver());
    resolvers.add(cssPropFactory.createSpeechRateResolver());
    resolvers.add(cssPropFactory.createPitchResolver());
    resolvers.add(cssPropFactory.createPitchRangeResolver());
    resolvers.add(cssPropFactory.createStressResolver());
    resolvers.add(cssPropFactory.createVoiceFamilyResolver());
    resolvers.add(cssPropFactory.createBackGroundAttachmentResolver());
    resolvers.add(cssPropFactory.createBackGroundRepeatResolver());
    resolvers.add(cssPropFactory.createBackGroundImageResolver());

    // Border 4 sides colors
    resolvers.add(cssPropFactory.createBorderColorResolver("border-top-color"));
    resolvers.add(cssPropFactory.createBorderColorResolver("border-right-color"));
    resolvers.add(cssPropFactory.createBorderColorResolver("border-bottom-color"));
    resolvers.add(cssPropFactory.createBorderColorResolver("border-left-color"));

    // Border 4 sides styles
    resolvers.add(cssPropFactory.createBorderStyleResolver("border-top-style"));
    resolvers.add(cssPropFactory.createBorderStyleResolver("border-right-style"));
    resolvers.add(cssPropFactory.createBorderStyleResolver("border-bottom-style"));
    resolvers.add(cssPropFactory.createBorderStyleResolver("border-left-style"));

    // Border 4 sides widths
    resolvers.add(cssPropFactory.createBorderWidthResolver("border-top-width"));
    resolvers.add(cssPropFactory.createBorderWidthResolver("border-right-width"));
    resolvers.add(cssPropFactory.createBorderWidthResolver("border-bottom-width"));
    resolvers.add(cssPropFactory.createBorderWidthResolver("border-left-width"));

    resolvers.add(cssPropFactory.createPageBreakResolver("page-break-before"));
    resolvers.add(cssPropFactory.createPageBreakResolver("page-break-after"));
    resolvers.add(cssPropFactory.createPageBreakInsideResolver());
    resolvers.add(cssPropFactory.createOrclRepeatLabelsResolver());
    resolvers.add(cssPropFactory.createTextAlignResolver());
    resolvers.add(cssPropFactory.createTextDecorationResolver());
    resolvers.add(cssPropFactory.createTextTransformResolver());
    resolvers.add(cssPropFactory.createVerticalAlignResolver());
    resolvers.add(cssPropFactory.createLetterSpacingResolver());
    resolvers.add(cssPropFactory.createWordSpacingResolver());
    resolvers.add(cssPropFactory.createTextIndentResolver());
    resolvers.add(cssPropFactory.createOrclListOrientResolver());
    resolvers.add(cssPropFactory.createOrclGridCellsResolver());
    resolvers.add(cssPropFactory.createOrclGridCellSpanResolver());
    resolvers.add(cssPropFactory.createOrclLabelSideResolver());
    resolvers.add(cssPropFactory.createListStyleImageResolver());
    resolvers.add(cssPropFactory.createListStylePositionResolver());
    resolvers.add(cssPropFactory.createListStyleTypeResolver());

    // Margin 4 sides
    resolvers.add(cssPropFactory.createMarginResolver("margin-top"));
    resolvers.add(cssPropFactory.createMarginResolver("margin-right"));
    resolvers.add(cssPropFactory.createMarginResolver("margin-bottom"));
    resolvers.add(cssPropFactory.createMarginResolver("margin-left"));

    // Padding 4 sides
    resolvers.add(cssPropFactory.createPaddingResolver("padding-top"));
    resolvers.add(cssPropFactory.createPaddingResolver("padding-right"));
    resolvers.add(cssPropFactory.createPaddingResolver("padding-bottom"));
    resolvers.add(cssPropFactory.createPaddingResolver("padding-left"));

    // Not a standard CSS property
    resolvers.add(cssPropFactory.createOrclBargeInResolver());

    // Not a standard CSS property
    resolvers.add(cssPropFactory.createOrclDateFormatResolver());

    // Not a standard CSS property
    resolvers.add(cssPropFactory.createOrclTimeFormatResolver());

    // Not a standard CSS property
    resolvers.add(cssPropFactory.createOrclDurationFormatResolver());

    // Not a standard CSS property
    resolvers.add(cssPropFactory.createOrclNetFormatResolver());

    // Not a standard CSS property
    resolvers.add(cssPropFactory.createOrclPitchContourResolver());

    // Not a standard CSS property
    resolvers.add(cssPropFactory.createOrclFetchAudioResolver());

    // Not a standard CSS property
    resolvers.add(cssPropFactory.createOrclPhoneticAlphabetResolver());

    // Not a standard CSS property
    resolvers.add(cssPropFactory.createOrclPhonemesResolver());
  }

  /**
   * xDevice must be assigned before addRelativeValueResolvers runs; with these two lines swapped,
   * the height and width resolvers would be created with null.
   */
  public ViewCSSImpl(DocumentView doc, XDevice xDevice) {
    super(doc);
    this.xDevice = xDevice;
    addRelativeValueResolvers();
  }

  /**
   * Add all the relative value resolvers.
   */
  private void addRelativeValueResolvers() {
    // The shared resolvers go in first, in list order, followed by the two device-dependent ones
    // created for this view.
    for (int i = 0; i < resolvers.size(); i++) {
      addRelativeValueResolver((RelativeValueResolver)(resolvers.get(i)));
    }
    addRelativeValueResolver(cssPropFactory.createHeightResolver(xDevice));
    addRelativeValueResolver(cssPropFactory.createWidthResolver(xDevice));
  }

  /**
   * Returns if the stylesheet media specifications are applicable for this view.
   *
   * @param mediaList Stylesheet media specifications.
   * @return Returns true if the stylesheet is applicable for this view.
   */
  protected boolean mediaMatch(MediaList mediaList) {
    // No device, no media list, or an empty list means no restriction, so the stylesheet applies.
    if (xDevice == null || mediaList == null || mediaList.getLength() == 0) {
      return true;
    }

    // Items are tried in order, and the first one that evaluates true ends the search. For
    // example, with a list of two media where the first evaluates false and the second true, the
    // method returns true after two evaluations.
    for (int i = 0; i < mediaList.getLength(); i++) {
      boolean eval = false;
      try {
        eval = MediaQueryProcessor.getInstance().eval(mediaList.item(i), xDevice);
      } catch (MediaQueryException mex) {
        eval = false;
        mex.printStackTrace(System.out);
      }
      if (eval) {
        return true;
      }
    }

    // Reached when every item evaluated false or failed, including a list whose only item could
    // not be evaluated.
    return false;
  }
}
