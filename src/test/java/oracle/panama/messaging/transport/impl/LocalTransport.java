package oracle.panama.messaging.transport.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * The transport server of the in-process tests: instance inst1 of the bundle (its email driver
 * on the local mail server, its TransientClient hook answering at echo@localhost), started once
 * per test JVM and left running.
 */
public final class LocalTransport {

    private static boolean started;

    public static synchronized void start() throws InterruptedException {
        if (started) {
            return;
        }
        LocalMail.get();
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // the TransientClient hook asks for its name, delivery type and incoming address
        System.setIn(new ByteArrayInputStream("echo\nEmail\necho@localhost\n".getBytes()));
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                synchronized (log) {
                    log.write(b);
                }
                out.write(b);
            }
        }, true));
        try {
            new TransportServer("inst1").start();
            for (int i = 0; i < 300; i++) {
                synchronized (log) {
                    if (new String(log.toByteArray(), StandardCharsets.UTF_8).contains("Transport server instance inst1 started")) {
                        started = true;
                        return;
                    }
                }
                Thread.sleep(100);
            }
            throw new IllegalStateException("transport server did not start");
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
    }

    private LocalTransport() {
    }
}
