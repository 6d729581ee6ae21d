/*
 * Runs the main methods of HttpHeaderParser and SimpleStringTokenizer with System.out redirected
 * into a buffer, and compares what they print.
 */
package oracle.panama.http.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class HttpUtilMainsTest
{
    private static String run(Runnable main)
    {
        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            main.run();
        } finally {
            System.setOut(saved);
        }
        // Line separators become \n so the expected text holds on every platform.
        return out.toString().replace(System.lineSeparator(), "\n");
    }

    @Test
    void headerParserMainPrintsThePreferredLanguages()
    {
        assertEquals("da\nen\n", run(() -> HttpHeaderParser.main(new String[0])));
    }

    @Test
    void tokenizerMainPrintsEveryTokenIncludingTheEmptyLast()
    {
        assertEquals("a\nbc\ndef\n\n", run(() -> SimpleStringTokenizer.main(new String[0])));
    }
}
