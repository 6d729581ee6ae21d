package oracle.panama.messaging.transport.impl;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The local mail server of the transport tests: GreenMail, SMTP and POP3 on free loopback ports,
 * any login accepted. One per test JVM, like the transport server's configuration.
 */
public final class LocalMail {

    private static GreenMail mail;

    public static synchronized GreenMail get() {
        if (mail == null) {
            mail = new GreenMail(new ServerSetup[] {
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort(),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3).dynamicPort() })
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
            mail.start();
        }
        return mail;
    }

    private LocalMail() {
    }
}
