/*
 * Swaps System.in, System.out and System.err for the length of one client run and restores them in
 * a finally block, even when the client throws. Printed bytes go both to a buffer, whose text is
 * returned, and to the old standard output, so they still show in the test log.
 */
package hr;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * Runs a console client with typed input: each read of System.in gets one line, as from a person
 * answering one prompt at a time, and returns what the client printed (standard output and error).
 */
public final class Console {
    private Console() {
    }

    public static String run(Runnable client, String... lines) {
        Deque<String> typed = new ArrayDeque<>(Arrays.asList(lines));
        InputStream in = new InputStream() {
            public int read() {
                // Only bulk reads are supported; a single-byte read fails.
                throw new UnsupportedOperationException();
            }

            public int read(byte[] b, int off, int len) {
                if (typed.isEmpty()) {
                    // Once the lines run out, every read returns -1, the end of input.
                    return -1;
                }
                byte[] line = (typed.poll() + "\n").getBytes(StandardCharsets.UTF_8);
                // Each call hands over one whole line, e.g. "A" arrives as the two bytes 'A' and
                // newline, so a line reader never sees two answers at once.
                System.arraycopy(line, 0, b, off, line.length);
                return line.length;
            }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream oldOut = System.out, oldErr = System.err;
        InputStream oldIn = System.in;
        PrintStream capture = new PrintStream(new java.io.OutputStream() {
            public void write(int b) {
                out.write(b);
                oldOut.write(b);
            }

            public void write(byte[] b, int off, int len) {
                out.write(b, off, len);
                oldOut.write(b, off, len);
            }
        }, true, StandardCharsets.UTF_8);
        System.setIn(in);
        System.setOut(capture);
        System.setErr(capture);
        try {
            client.run();
        } finally {
            System.setIn(oldIn);
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
        // Decoded as UTF-8, the same charset the capturing PrintStream encodes with.
        return out.toString(StandardCharsets.UTF_8);
    }
}
