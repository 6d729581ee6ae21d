package oracle.panama.core.admin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

import com.icegreen.greenmail.util.GreenMail;

import oracle.panama.messaging.transport.impl.LocalMail;

/**
 * The transport bundle as the tests see it: the shipped Transport.properties, with the email
 * driver of inst1 pointed at the test's own mail server (free ports). A class bundle is found
 * before the properties file of the same name.
 */
public class Transport extends ResourceBundle {

    private final Properties props = new Properties();

    public Transport() throws IOException {
        try (InputStream in = Transport.class.getResourceAsStream("Transport.properties")) {
            props.load(in);
        }
        GreenMail mail = LocalMail.get();
        String key = "inst1.driver.instance.0.paramvals";
        String[] vals = props.getProperty(key).split(";");
        vals[1] = String.valueOf(mail.getSmtp().getPort());
        vals[3] = String.valueOf(mail.getPop3().getPort());
        vals[7] = "200";
        props.setProperty(key, String.join(";", vals));
    }

    protected Object handleGetObject(String key) {
        return props.getProperty(key);
    }

    public Enumeration<String> getKeys() {
        return (Enumeration) props.propertyNames();
    }
}
