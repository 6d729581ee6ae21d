// Stand-in for the vendor's image properties (oracle.ord.media.img.ImgProps): what CvtCore
// reports of an image it wrote.
package oracle.ord.media.img;

public class ImgProps
{
    private final String contentFormat;
    private final int width;
    private final int height;

    ImgProps(String contentFormat, int width, int height)
    {
        this.contentFormat = contentFormat;
        this.width = width;
        this.height = height;
    }

    /**
     * The pixel layout written: nBITLUT (palette of 2^n colours), nBITGRAY (2^n grey levels),
     * MONOCHROME, or 24BITRGB.
     */
    public String getContentFormat()
    {
        return contentFormat;
    }

    /** The width of the image written, in pixels. */
    public int getWidth()
    {
        return width;
    }

    /** The height of the image written, in pixels. */
    public int getHeight()
    {
        return height;
    }
}
