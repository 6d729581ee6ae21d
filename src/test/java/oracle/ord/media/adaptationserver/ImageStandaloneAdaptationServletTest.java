/*
 * Runs the image adaptation web app in an embedded Jetty server and drives it over HTTP, with a
 * second loopback server as the origin of the one PNG it adapts. start builds the PNG and starts
 * the origin, then Jetty, and fills the static fields that every test reads. Tests build query
 * URLs with get, read the bytes with body, which requires status 200, and decode them with image,
 * which also checks the content type. stop shuts down both servers and clears the protocol handler
 * property.
 */
package oracle.ord.media.adaptationserver;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The image adaptation servlet (006_oracle/src/main/webapp) in Jetty, fetching from a loopback origin. */
class ImageStandaloneAdaptationServletTest {

    static HttpServer origin;
    static Server server;
    static String base;
    static String png;      // URL of a 200x100 PNG of coloured noise
    static byte[] pngBytes;

    @BeforeAll
    static void start() throws Exception {
        // the worker sets java.protocol.handler.pkgs=HTTPClient; keep the JDK's handlers for the other tests
        new URL("http://127.0.0.1/");
        new URL("https://127.0.0.1/");
        // The source image is 200x100 pixels, so each resize below can be traced from a 2:1 ratio.
        BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        // The fixed seed 1 gives the same noise, and so the same PNG bytes and encoded sizes, on
        // every run; noise compresses poorly, so the GIF sizes in the retry test grow with the
        // pixel count.
        Random random = new Random(1);
        for (int y = 0; y < 100; y++)
            for (int x = 0; x < 200; x++)
                img.setRGB(x, y, random.nextInt(0xffffff));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        pngBytes = bytes.toByteArray();

        // Port 0 lets the OS pick a free port, and backlog 0 takes the system default.
        origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/a.png", ex -> {
            ex.getResponseHeaders().set("Content-Type", "image/png");
            // The length is known in advance, so the response goes out with a fixed
            // Content-Length.
            ex.sendResponseHeaders(200, pngBytes.length);
            ex.getResponseBody().write(pngBytes);
            ex.close();
        });
        origin.start();
        // The real port can only be read once the server is bound.
        png = "http://127.0.0.1:" + origin.getAddress().getPort() + "/a.png";

        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        // Port 0 again; getLocalPort is read only after server.start, once the connector is bound.
        connector.setPort(0);
        server.addConnector(connector);
        // The webapp directory is a relative path, so it is resolved against the working directory
        // the tests run in.
        server.setHandler(new WebAppContext("006_oracle/src/main/webapp", "/oracle"));
        server.start();
        base = "http://127.0.0.1:" + connector.getLocalPort() + "/oracle/image";
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
        origin.stop(0);
        // Removes the handler package property so that URLs opened later in the same JVM use the
        // JDK's handlers.
        System.clearProperty("java.protocol.handler.pkgs");
    }

    /**
     * params alternate name and value, and only values are URL-encoded: get("w", "40", "h", "30")
     * gives base?w=40&h=30.
     */
    static HttpURLConnection get(String... params) throws Exception {
        StringBuilder url = new StringBuilder(base);
        for (int i = 0; i < params.length; i += 2)
            url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
                .append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
        // Opening the connection sends nothing; the request goes out on the first getResponseCode
        // or getInputStream.
        return (HttpURLConnection) new URL(url.toString()).openConnection();
    }

    static byte[] body(HttpURLConnection con) throws Exception {
        // The status is checked first, because getInputStream throws on a 4xx reply instead of
        // returning the error body.
        assertEquals(200, con.getResponseCode());
        try (InputStream in = con.getInputStream()) {
            return in.readAllBytes();
        }
    }

    static BufferedImage image(HttpURLConnection con, String mimeType) throws Exception {
        byte[] b = body(con);
        // getContentType returns the raw header, so the servlet must send the MIME type with no
        // charset parameter.
        assertEquals(mimeType, con.getContentType());
        return ImageIO.read(new ByteArrayInputStream(b));
    }

    @Test
    void convertsAFetchedImage() throws Exception {
        // The 40x30 box is filled while keeping the ratio: the scale is min(40/200, 30/100) = 0.2,
        // giving 40x20.
        BufferedImage gif = image(get("url", png, "mt", "image/gif", "w", "40", "h", "30"), "image/gif");
        assertEquals(40, gif.getWidth());
        assertEquals(20, gif.getHeight());

        BufferedImage wbmp = image(get("url", png, "mt", "image/vnd.wap.wbmp", "w", "20"), "image/vnd.wap.wbmp");
        assertEquals(20, wbmp.getWidth());
        // WBMP is monochrome, so the decoded image has 1 bit per pixel.
        assertEquals(1, wbmp.getColorModel().getPixelSize());

        // Without w or h the size stays 200x100, and 4BITLUT limits the palette to 16 entries.
        BufferedImage lut = image(get("url", png, "mt", "image/png", "cf", "4BITLUT"), "image/png");
        assertEquals(200, lut.getWidth());
        assertTrue(((IndexColorModel) lut.getColorModel()).getMapSize() <= 16);
    }

    @Test
    void retriesSmallerUntilUnderTheMaximumSize() throws Exception {
        HttpURLConnection full = get("url", png, "mt", "image/gif", "w", "200", "h", "100");
        // The unconstrained GIF sets the baseline size for the mds limit below.
        int fullSize = body(full).length;
        // mds caps the output size; at a quarter of the full size the server must give up some
        // pixels to fit.
        byte[] small = body(get("url", png, "mt", "image/gif", "w", "200", "h", "100", "mds", String.valueOf(fullSize / 4)));
        assertTrue(small.length < fullSize / 4);
        assertNotNull(ImageIO.read(new ByteArrayInputStream(small)));

        // without a width or height the image shrinks from its own size, keeping its ratio
        byte[] fitted = body(get("url", png, "mt", "image/gif", "mds", "3000"));
        assertTrue(fitted.length < 3000);
        BufferedImage gif = ImageIO.read(new ByteArrayInputStream(fitted));
        // The width must be above 20 and about twice the height, allowing 2 pixels for rounding.
        assertTrue(gif.getWidth() > 20 && Math.abs(gif.getWidth() - 2 * gif.getHeight()) <= 2, gif.getWidth() + "x" + gif.getHeight());

        // smaller than any GIF: an error, not an endless retry
        HttpURLConnection tooSmall = get("url", png, "mt", "image/gif", "mds", "20");
        // A server that kept shrinking without end would hit this 20 second timeout and fail the
        // test instead of hanging it.
        tooSmall.setReadTimeout(20000);
        assertEquals(404, tooSmall.getResponseCode());
    }

    @Test
    void convertsAnUpload() throws Exception {
        // The bare servlet URL is used; all parameters travel in the multipart body.
        HttpURLConnection con = (HttpURLConnection) new URL(base).openConnection();
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        try (OutputStream out = con.getOutputStream()) {
            for (String[] field : new String[][] {{"mt", "image/gif"}, {"w", "50"}, {"h", "50"}})
                out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n"
                    + field[1] + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            // The file name carries a Windows path, and the check below expects only a.gif: the
            // directories are dropped and the extension follows the output type.
            out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"img\"; filename=\"C:\\pics\\a.png\"\r\n"
                + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(pngBytes);
            // The closing boundary ends with two dashes.
            out.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        BufferedImage gif = image(con, "image/gif");
        assertEquals(50, gif.getWidth());
        // A 50x50 box on a 2:1 source gives 50x25.
        assertEquals(25, gif.getHeight());
        assertEquals("attachment; filename=a.gif", con.getHeaderField("Content-Disposition"));
    }

    @Test
    void preparesReplaysAndPassesThrough() throws Exception {
        // With p=true the body is an id, also sent in a header, that is later used to fetch the
        // prepared image.
        HttpURLConnection prepared = get("url", png, "mt", "image/jpeg", "w", "100", "df", "true", "p", "true");
        String id = new String(body(prepared), StandardCharsets.US_ASCII).trim();
        assertEquals(id, prepared.getHeaderField("OracleImgAdaptServletImgID"));

        HttpURLConnection replay = get("id", id);
        BufferedImage jpeg = image(replay, "image/jpeg");
        assertEquals(100, jpeg.getWidth());
        // With df=true the reply is an attachment named from the origin URL's path with a .jpg
        // extension, here /a.jpg.
        assertEquals("attachment; filename=/a.jpg", replay.getHeaderField("Content-Disposition"));

        // Asking for the source's own type with no size must return the origin's bytes unchanged.
        assertArrayEquals(pngBytes, body(get("url", png, "mt", "image/png")));
    }

    @Test
    void answersAnUnfetchableUrlWithAnError() throws Exception {
        // The origin has no context for /missing.png, so it answers 404, and the servlet passes
        // that status on.
        HttpURLConnection con = get("url", png.replace("a.png", "missing.png"), "mt", "image/gif");
        assertEquals(404, con.getResponseCode());
        assertEquals("text/plain", con.getContentType());   // the stack trace (the worker runs in debug mode)
    }
}
