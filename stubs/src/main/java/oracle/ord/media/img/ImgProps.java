// Stand-in for the vendor's image properties (oracle.ord.media.img.ImgProps): what CvtCore
// reports of an image it wrote.
package oracle.ord.media.img;

public class ImgProps
{
    private final String contentFormat;

    ImgProps(String contentFormat)
    {
        this.contentFormat = contentFormat;
    }

    /**
     * The pixel layout written: nBITLUT (palette of 2^n colours), nBITGRAY (2^n grey levels),
     * MONOCHROME, or 24BITRGB.
     */
    public String getContentFormat()
    {
        return contentFormat;
    }
}
