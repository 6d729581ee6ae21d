// Stand-in for the vendor's image converter (oracle.ord.media.img.CvtCore), on javax.imageio:
// decodes any image ImageIO reads, scales it, reduces its colour depth and writes it in one of
// the file formats ImageIO writes (WBMP, GIFF, JFIF, PNGF, BMPF, TIFF).
package oracle.ord.media.img;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStreamImpl;

import com.sun.media.jai.codec.SeekableStream;

public class CvtCore
{
    private static final Map<String, String> IMAGEIO_FORMATS = Map.of(
        "WBMP", "wbmp", "GIFF", "gif", "JFIF", "jpeg", "PNGF", "png", "BMPF", "bmp", "TIFF", "tiff");

    // nBITLUT, nBITBIPLUT (palette), nBITGRAY, nBITLUTGRAY (grey levels), n = 1, 2, 4 or 8
    private static final Pattern CONTENT_FORMAT = Pattern.compile("([1248])BIT(LUT|BIPLUT|GRAY|LUTGRAY)");

    private CvtCore()
    {
    }

    /**
     * Chooses between converting in a database and in the client; this converter always
     * works in the calling JVM, so there is nothing to switch.
     */
    public static void setClientSide(boolean clientSide)
    {
    }

    /**
     * Converts an image for a small device.
     *
     * @param in the source image, in any format ImageIO reads
     * @param w the width wanted, or negative to keep the width (or follow the height)
     * @param h the height wanted, or negative likewise
     * @param keepRatio fit the image inside w x h keeping its aspect ratio, rather than stretch it
     * @param fileFormat WBMP, GIFF, JFIF, PNGF, BMPF or TIFF
     * @param contentFormat the pixel layout (nBITLUT, nBITBIPLUT, nBITGRAY, nBITLUTGRAY, MONOCHROME),
     *        or null to keep the source's where the file format allows it
     * @param out receives the converted image
     * @return the properties of the image written
     * @throws IOException if the source cannot be decoded, or a format is not supported
     */
    public static ImgProps convertForWireless(SeekableStream in, int w, int h, boolean keepRatio,
                                              String fileFormat, String contentFormat, OutputStream out)
        throws IOException
    {
        String writerName = fileFormat == null ? null : IMAGEIO_FORMATS.get(fileFormat.toUpperCase());
        if (writerName == null)
            throw new IOException("Unsupported file format: " + fileFormat);
        BufferedImage src = ImageIO.read(new SeekableImageInputStream(in));
        if (src == null)
            throw new IOException("Unsupported or unreadable source image");

        BufferedImage img = scale(src, w, h, keepRatio);
        String cf = contentFormat == null ? null : contentFormat.toUpperCase();
        if (writerName.equals("wbmp"))
            cf = "MONOCHROME";   // a WBMP has one bit per pixel
        else if (cf == null && writerName.equals("gif") && !(img.getColorModel() instanceof IndexColorModel))
            cf = "8BITLUT";      // a GIF has a palette

        String written;
        if (cf == null)
        {
            written = img.getColorModel() instanceof IndexColorModel
                ? bitsOf(((IndexColorModel)img.getColorModel()).getMapSize()) + "BITLUT" : "24BITRGB";
        }
        else if (cf.equals("MONOCHROME") || cf.equals("1BITLUT") || cf.equals("1BITBIPLUT"))
        {
            img = redraw(toGray(img), new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_BYTE_BINARY));
            written = "MONOCHROME";
        }
        else
        {
            Matcher m = CONTENT_FORMAT.matcher(cf);
            if (!m.matches())
                throw new IOException("Unsupported content format: " + contentFormat);
            int bits = Integer.parseInt(m.group(1));
            boolean gray = m.group(2).endsWith("GRAY");
            int store = bits == 2 && writerName.equals("bmp") ? 4 : bits;   // a BMP has 1, 4 or 8 bits
            if (gray)
                img = toGray(img);
            IndexColorModel cm = gray ? grayPalette(bits, store) : palette(img, bits, store);
            int type = bits == 8 ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_BYTE_BINARY;
            img = redraw(img, new BufferedImage(img.getWidth(), img.getHeight(), type, cm));
            written = bits + (gray ? "BITGRAY" : "BITLUT");
        }

        if (writerName.equals("jpeg") || !ImageIO.write(img, writerName, out))
        {
            // a JPEG is grey or true colour; other writers may not take this layout (e.g. BMP takes no alpha)
            int type = written.endsWith("GRAY") || written.equals("MONOCHROME")
                ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB;
            img = redraw(img, new BufferedImage(img.getWidth(), img.getHeight(), type));
            written = type == BufferedImage.TYPE_BYTE_GRAY ? "8BITGRAY" : "24BITRGB";
            if (!ImageIO.write(img, writerName, out))
                throw new IOException("Cannot write " + written + " as " + fileFormat);
        }
        out.flush();
        return new ImgProps(written, img.getWidth(), img.getHeight());
    }

    private static BufferedImage scale(BufferedImage src, int w, int h, boolean keepRatio)
    {
        int sw = src.getWidth(), sh = src.getHeight();
        if (w < 0 && h < 0)
            return src;
        int tw, th;
        if (keepRatio || w < 0 || h < 0)
        {
            double f = Math.min(w < 0 ? Double.MAX_VALUE : (double)w / sw, h < 0 ? Double.MAX_VALUE : (double)h / sh);
            tw = (int)Math.floor(sw * f);
            th = (int)Math.floor(sh * f);
        }
        else
        {
            tw = w;
            th = h;
        }
        tw = Math.max(tw, 1);
        th = Math.max(th, 1);
        if (tw == sw && th == sh)
            return src;
        BufferedImage dst = new BufferedImage(tw, th,
            src.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = dst.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, tw, th, null);
        g.dispose();
        return dst;
    }

    // draws src onto dst (transparent parts onto white); Java2D maps each colour to dst's nearest
    private static BufferedImage redraw(BufferedImage src, BufferedImage dst)
    {
        Graphics2D g = dst.createGraphics();
        g.drawImage(src, 0, 0, Color.WHITE, null);
        g.dispose();
        return dst;
    }

    // grey levels by luminance, so that the nearest grey is the one of the same brightness
    private static BufferedImage toGray(BufferedImage img)
    {
        return redraw(img, new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_BYTE_GRAY));
    }

    private static IndexColorModel grayPalette(int bits, int store)
    {
        int n = 1 << bits;
        byte[] v = new byte[1 << store];   // the BMP writer wants a full palette
        for (int i = 0; i < n; i++)
            v[i] = (byte)(i * 255 / (n - 1));
        return new IndexColorModel(store, v.length, v, v, v);
    }

    // the 2^bits most frequent colours of the image, counted at 5 bits per channel
    private static IndexColorModel palette(BufferedImage img, int bits, int store)
    {
        Map<Integer, Integer> counts = new HashMap<>();
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++)
            {
                int rgb = img.getRGB(x, y);
                if ((rgb >>> 24) < 128)
                    rgb = 0xffffff;   // transparent: drawn on white
                counts.merge(rgb & 0xf8f8f8, 1, Integer::sum);
            }
        int[] colours = counts.entrySet().stream()
            .sorted((a, b) -> b.getValue() - a.getValue())
            .limit(1 << bits)
            .mapToInt(e -> e.getKey() | (e.getKey() >> 5 & 0x070707))
            .toArray();
        int n = store > bits ? 1 << store : Math.max(colours.length, 2);   // the BMP writer wants a full palette
        byte[] r = new byte[n], g = new byte[n], b = new byte[n];
        for (int i = 0; i < colours.length; i++)
        {
            r[i] = (byte)(colours[i] >> 16);
            g[i] = (byte)(colours[i] >> 8);
            b[i] = (byte)colours[i];
        }
        return new IndexColorModel(store, n, r, g, b);
    }

    private static int bitsOf(int mapSize)
    {
        int bits = 1;
        while ((1 << bits) < mapSize)
            bits++;
        return bits > 4 ? 8 : bits > 2 ? 4 : bits;
    }

    /** An ImageIO input over a SeekableStream, so that the readers may go back in it. */
    private static class SeekableImageInputStream extends ImageInputStreamImpl
    {
        private final SeekableStream in;

        SeekableImageInputStream(SeekableStream in)
        {
            this.in = in;
        }

        public int read() throws IOException
        {
            bitOffset = 0;
            int b = in.read();
            if (b >= 0)
                streamPos++;
            return b;
        }

        public int read(byte[] b, int off, int len) throws IOException
        {
            bitOffset = 0;
            int n = in.read(b, off, len);
            if (n > 0)
                streamPos += n;
            return n;
        }

        public void seek(long pos) throws IOException
        {
            super.seek(pos);
            in.seek(pos);
        }
    }
}
