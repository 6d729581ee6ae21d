/*
 * Exercises the cross-site-scripting helpers: encoders that replace characters with numeric
 * entities or mapped strings, filters that drop, keep or encode characters and HTML tags, tag
 * spotters that report unwanted tags in a String or in bytes passing through an InputStream, a
 * stream that gives HTML-encoded bytes, and CharsetUtil's conversion between the ORACLE, IANA and
 * JAVA naming of charsets. trickle and readAll cap reads at 3 and 5 bytes, so the stream classes
 * must carry tags and multi-byte characters across read boundaries.
 */
package oracle.security.xss;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class XssTest {

    /** A stream that hands out at most 3 bytes per read, as a slow network would. */
    static InputStream trickle(byte[] data) {
        return new FilterInputStream(new ByteArrayInputStream(data)) {
            public int read(byte[] b, int off, int len) throws IOException {
                // Only the three-argument read is capped; a read that asks for fewer than 3 bytes
                // is passed on unchanged.
                return super.read(b, off, Math.min(len, 3));
            }
        };
    }

    /** Reads a stream to its end in reads of 5 bytes. */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[5];
        // A short read is copied as it is; only -1 ends the loop.
        for (int n; (n = in.read(b, 0, b.length)) != -1;)
            out.write(b, 0, n);
        return out.toByteArray();
    }

    /**
     * The spotters return raw Vectors, so each element is cast to TagInfo here.
     */
    static TagInfo tag(Vector tags, int i) {
        return (TagInfo) tags.elementAt(i);
    }

    @Test
    void encodersEncodeAsEntitiesOrAsMapped() {
        // HTMLLatin1CharEncoder writes characters as decimal entities: '<' as &#60; and '>' as
        // &#62;, and the StringBuffer case shows '&' and ';' encoded too, as &#38; and &#59;.
        assertEquals("&#60;script&#62;", new HTMLLatin1CharEncoder().process("<script>"));
        assertEquals("a&#38;b&#59;", new HTMLLatin1CharEncoder().process(new StringBuffer("a&b;")));
        // The two arrays are parallel: each char maps to the string at the same index, and
        // characters not listed pass through unchanged.
        CharEncoder mapped = new CharEncoder(
            new CharEncoderProcessorSet(new char[] {'<', '>'}, new String[] {"&lt;", "&gt;"}), null, false);
        assertEquals("&lt;i&gt;x", mapped.process("<i>x"));
        assertEquals("&lt;i&gt;x", mapped.process("<i>x".toCharArray(), 0, 4));
    }

    @Test
    void encoderGivesTheWholeEncodingThroughEveryOverload() {
        // The 180 input characters become 540 mapped or 660 entity characters, so each overload
        // must return an output several times longer than its input.
        String in = "<b>".repeat(60);
        CharEncoder mapped = new CharEncoder(
            new CharEncoderProcessorSet(new char[] {'<', '>'}, new String[] {"&lt;", "&gt;"}), null, false);
        String out = "&lt;b&gt;".repeat(60);
        assertEquals(out, mapped.process(in));
        assertEquals(out, mapped.process(new StringBuffer(in)));
        // Offset 1 skips the leading "x", and the length covers just the repeated tags.
        assertEquals(out, mapped.process(("x" + in).toCharArray(), 1, in.length()));

        HTMLLatin1CharEncoder latin1 = new HTMLLatin1CharEncoder();
        String entities = "&#60;b&#62;".repeat(60);
        assertEquals(entities, latin1.process(in));
        assertEquals(entities, latin1.process(new StringBuffer(in)));
        assertEquals(entities, latin1.process(("x" + in).toCharArray(), 1, in.length()));
    }

    @Test
    void encoderWorksOnThePartOfTheBufferFromItsOffset() {
        // copyOf pads the 4 characters to 20, leaving room for the encoded text to grow in place.
        char[] buf = java.util.Arrays.copyOf("ab<c".toCharArray(), 20);
        // Encodes length 2 ("<c") from offset 2 with 18, the room left after the offset, and
        // returns the new length of that part: "&#60;c" is 6, so chars 0 to 8 read "ab&#60;c" and
        // "ab" is left untouched.
        int n = new HTMLLatin1CharEncoder().process(buf, 2, 2, 18);
        assertEquals("ab&#60;c", new String(buf, 0, 2 + n));
        char[] mappedBuf = java.util.Arrays.copyOf("ab<c".toCharArray(), 20);
        // The mapped form of the same call gives "&lt;c", so m is 5.
        int m = new CharEncoder(new CharEncoderProcessorSet(new char[] {'<'}, new String[] {"&lt;"}), null, false)
            .process(mappedBuf, 2, 2, 18);
        assertEquals("ab&lt;c", new String(mappedBuf, 0, 2 + m));
    }

    @Test
    void charFilterDropsKeepsOrReplacesTheSetsCharacters() {
        CharProcessorSet quotes = new CharProcessorSet("<>\"'");
        // The single-argument CharFilter removes the set's characters: "<a href='x'>" loses '<',
        // '>' and both quotes.
        assertEquals("a href=x", new CharFilter(quotes).process("<a href='x'>"));
        // With these arguments the set works the other way round: only its characters are kept.
        assertEquals("<''>", new CharFilter(quotes, null, false, false).process("<a href='x'>"));
        // With an encoder and both flags true, the set's characters are replaced by the encoder's
        // output instead of being dropped.
        CharFilter encoding = new CharFilter(quotes, new HTMLLatin1CharEncoder(), true, true);
        assertEquals("&#60;b&#62;", encoding.process("<b>"));
    }

    @Test
    void tagFilterRemovesListedTagsAndKeepsTheirText() {
        HTMLTagProcessorSet unwanted = new HTMLTagProcessorSet("script iframe");
        // Listed tags are matched without regard to case, even with a space before '>' as in
        // "</SCRIPT >"; their markup is removed while the text inside them ("c", "1") stays, and
        // the unlisted <b> passes through.
        assertEquals("a<b>bold</b>c1d", new HTMLTagFilter(unwanted, null, true, false)
            .process("a<b>bold</b><script src=x>c</SCRIPT ><iframe>1</iframe>d"));
        // negative set: only the listed tags stay
        assertEquals("<script>x</script>y", new HTMLTagFilter(unwanted, null, false, false)
            .process("<p><script>x</script>y</p>"));
    }

    @Test
    void tagFilterCutsOutputThatOutgrowsItsRoomInsteadOfFailing() {
        // each tag is replaced by its 16-char encoding: 20 tags need 320 chars, room is 256
        String in = "<script>".repeat(20);
        String out = new HTMLTagFilter(new HTMLTagProcessorSet("script"), new HTMLLatin1CharEncoder(), true, true)
            .process(in);
        // The output is cut at 256 characters; 256 / 16 = 16, so exactly 16 whole encoded tags
        // remain.
        assertEquals("&#60;script&#62;".repeat(20).substring(0, 256), out);
    }

    @Test
    void stringSpotterReportsBadTagsWithPositionAndAttributes() {
        // Only the SCRIPT start tag and the final end tag count: onclick on <p> is not reported,
        // the <script> inside the comment is skipped, and the bare '<' in "1 < 2" is not read as a
        // tag.
        String s = "<p onclick=x>hi</p><!-- <script> --> 1 < 2 <SCRIPT title=\"a>b\" src='a.js' defer>go()</script>";
        StringHTMLTagSpotter spotter = new StringHTMLTagSpotter(s);
        spotter.parse();
        Vector bad = spotter.getBadTags();
        assertEquals(2, bad.size());
        TagInfo open = tag(bad, 0);
        assertEquals("SCRIPT", open.getHTMLTag());
        assertEquals(s.indexOf("<SCRIPT"), open.getPosition());
        // A quoted value may hold '>', single quotes delimit values as well, and an attribute
        // without a value, such as defer, maps to "".
        assertEquals("a>b", open.getAttributeSet().get("title"));
        assertEquals("a.js", open.getAttributeSet().get("src"));
        assertEquals("", open.getAttributeSet().get("defer"));
        // getTagText gives the tag exactly as written, including its case and quotes.
        assertEquals("<SCRIPT title=\"a>b\" src='a.js' defer>", open.getTagText());
        assertFalse(open.isEndTag());
        assertTrue(tag(bad, 1).isEndTag());
        // A position is the index of the tag's '<' in the input.
        assertEquals(s.lastIndexOf("</script>"), tag(bad, 1).getPosition());

        // With true as the second argument, only one of the three unwanted tags is reported.
        StringHTMLTagSpotter first = new StringHTMLTagSpotter("<iframe src=a><object><embed src=b", true);
        first.parse();
        assertEquals(1, first.getBadTags().size());
        // an unterminated tag at the end of input still counts
        StringHTMLTagSpotter unterminated = new StringHTMLTagSpotter("x<embed src=b", new Parser());
        unterminated.parse();
        // The Parser constructor behaves like the others here, and the attribute value is read up
        // to the end of the input.
        assertEquals("b", tag(unterminated.getBadTags(), 0).getAttributeSet().get("src"));
    }

    @Test
    void streamSpotterPassesBytesThroughAndReportsTagsAndCharset() throws IOException {
        // The meta tag declares ISO-8859-1, in which the accented character is one byte.
        String page = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=ISO-8859-1\">"
            + "</head><body>caf\u00e9 <iframe src=\"http://x/\"></iframe></body></html>";
        byte[] bytes = page.getBytes("ISO-8859-1");
        HTMLTagSpotter spotter = new HTMLTagSpotter(trickle(bytes));
        // The spotter passes every byte through unchanged while it parses.
        assertArrayEquals(bytes, readAll(spotter));
        // Both the iframe start tag and its end tag are reported.
        assertEquals(2, spotter.getBadTags().size());
        assertEquals(page.indexOf("<iframe"), tag(spotter.getBadTags(), 0).getPosition());
        assertEquals("http://x/", tag(spotter.getBadTags(), 0).getAttributeSet().get("src"));
        // getCharset gives the same charset under whichever naming is asked for.
        assertEquals("WE8ISO8859P1", spotter.getCharset(CharsetUtil.ORACLE));
        assertEquals("ISO-8859-1", spotter.getCharset(CharsetUtil.IANA));
        assertEquals("ISO-8859-1", spotter.getCharset(CharsetUtil.JAVA));

        // no declaration: the detector finds UTF-8 from the bytes
        byte[] utf8 = "<p>\u65e5\u672c\u8a9e\u306e\u30c6\u30ad\u30b9\u30c8\u3067\u3059\u3002</p><applet code=A>".getBytes("UTF-8");
        HTMLTagSpotter detected = new HTMLTagSpotter(trickle(utf8), true);
        assertArrayEquals(utf8, readAll(detected));
        assertEquals("AL32UTF8", detected.getCharset(CharsetUtil.ORACLE));
        assertEquals("applet", tag(detected.getBadTags(), 0).getHTMLTag());

        // a given charset, in the vendor's naming
        byte[] sjis = "<script>\u65e5\u672c</script>".getBytes("Shift_JIS");
        // The charset is given as JA16SJIS in the ORACLE naming; its IANA name is Shift_JIS.
        HTMLTagSpotter given = new HTMLTagSpotter(new ByteArrayInputStream(sjis), "JA16SJIS", CharsetUtil.ORACLE);
        assertArrayEquals(sjis, readAll(given));
        assertEquals(2, given.getBadTags().size());
        assertEquals("Shift_JIS", given.getCharset(CharsetUtil.IANA));
    }

    @Test
    void streamSpotterRejectsUnsupportedCharsetAndMalformedUtf8() throws IOException {
        // An unknown name fails in the constructor, before any byte is read.
        assertThrows(UnsupportedEncodingException.class,
            () -> new HTMLTagSpotter(new ByteArrayInputStream(new byte[0]), "NOSUCHSET", CharsetUtil.ORACLE));
        // 0xC0 0x80 is an overlong two-byte form, which UTF-8 does not allow; the error appears
        // while reading, not at construction.
        byte[] bad = {'<', 'p', '>', (byte) 0xC0, (byte) 0x80, '<', '/', 'p', '>'};
        HTMLTagSpotter spotter = new HTMLTagSpotter(new ByteArrayInputStream(bad), "UTF-8", CharsetUtil.IANA);
        assertThrows(UTFDataFormatException.class, () -> readAll(spotter));
    }

    @Test
    void encodedInputStreamGivesTheEncodedBytesInTheInputsCharset() throws IOException {
        // 150 copies of this 22-character line make several kilobytes, so the text spans many
        // reads.
        String text = "<i>\u00e9t\u00e9</i> & 'x'\n".repeat(150);
        String encoded = new HTMLLatin1CharEncoder().process(text);
        HTMLEncodedInputStream utf8 = new HTMLEncodedInputStream(
            new ByteArrayInputStream(text.getBytes("UTF-8")), "UTF-8", CharsetUtil.JAVA);
        // Decoding the UTF-8 output must give exactly what the character encoder makes from the
        // whole text.
        assertEquals(encoded, new String(readAll(utf8), "UTF-8"));

        String page = "<meta charset=\"ISO-8859-1\">" + text;
        // With no charset given, the stream takes ISO-8859-1 from the meta tag in the trickled
        // bytes and encodes the whole page, meta tag included.
        HTMLEncodedInputStream detected = new HTMLEncodedInputStream(trickle(page.getBytes("ISO-8859-1")));
        assertEquals(new HTMLLatin1CharEncoder().process(page), new String(readAll(detected), "ISO-8859-1"));
        assertEquals("WE8ISO8859P1", detected.getCharset(CharsetUtil.ORACLE));
    }

    @Test
    void charsetUtilConvertsNamesBetweenTheThreeNamings() {
        // Names are matched without regard to case and accept aliases such as "latin1" and "UTF8";
        // support is checked per naming, so an IANA name is unsupported under ORACLE, and an
        // unknown name converts to null.
        assertEquals("Shift_JIS", CharsetUtil.getCharset(CharsetUtil.ORACLE, "JA16SJIS", CharsetUtil.IANA));
        assertEquals("WE8ISO8859P1", CharsetUtil.getCharset(CharsetUtil.IANA, "latin1", CharsetUtil.ORACLE));
        assertEquals("AL32UTF8", CharsetUtil.getCharset(CharsetUtil.JAVA, "UTF8", CharsetUtil.ORACLE));
        assertEquals("US-ASCII", CharsetUtil.getCharset(CharsetUtil.ORACLE, "us7ascii", CharsetUtil.JAVA));
        assertTrue(CharsetUtil.isCharsetSupported(CharsetUtil.ORACLE, "ZHS16GBK"));
        assertTrue(CharsetUtil.isCharsetSupported(CharsetUtil.IANA, "EUC-JP"));
        assertFalse(CharsetUtil.isCharsetSupported(CharsetUtil.ORACLE, "ISO-8859-1"));
        assertFalse(CharsetUtil.isCharsetSupported(CharsetUtil.JAVA, "no-such-set"));
        assertNull(CharsetUtil.getCharset(CharsetUtil.ORACLE, "NOSUCHSET", CharsetUtil.JAVA));
    }
}
